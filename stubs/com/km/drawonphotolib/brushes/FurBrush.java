// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The stroke with hairs sticking out both ways towards nearby points. */
public class FurBrush extends Brush {
    @Override
    protected void paint(Canvas c, Paint p) {
        super.paint(c, p);
        link(c, p, size * 5, 0.5f, -0.5f, false);
    }
}
