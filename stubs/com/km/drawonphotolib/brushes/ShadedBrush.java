// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/** No stroke line, only threads between nearby points that fade with distance. */
public class ShadedBrush extends Brush {
    @Override
    protected void paint(Canvas c, Paint p) {
        link(c, p, size * 5, 0, 1, true);
    }
}
