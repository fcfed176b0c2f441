// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The stroke with straight threads to earlier points within an eighth of the view. */
public class WebBrush extends Brush {
    public WebBrush(int viewWidth, int viewHeight) {
        super(viewWidth, viewHeight);
    }

    @Override
    protected void paint(Canvas c, Paint p) {
        super.paint(c, p);
        link(c, p, Math.max(viewWidth, viewHeight) / 8f, 0, 1, false);
    }
}
