// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Five thin copies of the path, param apart (half the size when unset), fading outwards. */
public class RibbonBrush extends Brush {
    public RibbonBrush() {
    }

    public RibbonBrush(int viewWidth, int viewHeight) {
        super(viewWidth, viewHeight);
    }

    @Override
    protected void paint(Canvas c, Paint p) {
        float gap = param > 0 ? param : size / 2f;
        int alpha = p.getAlpha();
        p.setStrokeWidth(Math.max(1, size / 4f));
        for (int k = -2; k <= 2; k++) {
            p.setAlpha(alpha * (3 - Math.abs(k)) / 3);
            c.save();
            c.translate(k * gap, k * gap);
            c.drawPath(path, p);
            c.restore();
        }
    }
}
