// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The stroke with short hatching between nearby points, as in a quick pencil sketch. */
public class SketchBrush extends Brush {
    public SketchBrush() {
    }

    public SketchBrush(int viewWidth, int viewHeight) {
        super(viewWidth, viewHeight);
    }

    @Override
    protected void paint(Canvas c, Paint p) {
        super.paint(c, p);
        link(c, p, viewWidth > 0 ? Math.max(viewWidth, viewHeight) / 12f : size * 5, 0.3f, 0.7f, true);
    }
}
