// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;

/** A raised-looking stroke lit from the top left. */
public class EmbossBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 10, size / 4f + 1));
    }
}
