// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A flat nib held at 45 degrees: thick one way, thin the other. */
public class CalligraphyBrush extends Brush {
    @Override
    protected void paint(Canvas c, Paint p) {
        p.setStrokeWidth(2);
        for (float t = -size / 2f; t <= size / 2f; t++) {
            c.save();
            c.translate(t * 0.7071f, -t * 0.7071f);
            c.drawPath(path, p);
            c.restore();
        }
    }
}
