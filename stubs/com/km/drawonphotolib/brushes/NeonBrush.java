// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A white core inside a wide glow of the colour. */
public class NeonBrush extends Brush {
    @Override
    protected void paint(Canvas c, Paint p) {
        p.setMaskFilter(new BlurMaskFilter(size / 2f + 1, BlurMaskFilter.Blur.NORMAL));
        p.setStrokeWidth(size * 1.5f);
        c.drawPath(path, p);
        p.setMaskFilter(null);
        p.setColor(Color.argb(Color.alpha(color), 255, 255, 255));
        p.setStrokeWidth(Math.max(1, size / 3f));
        c.drawPath(path, p);
    }
}
