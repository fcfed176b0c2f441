// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/** The stroke with a soft halo of its colour. */
public class GlowBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setMaskFilter(new BlurMaskFilter(size / 2f + 1, BlurMaskFilter.Blur.SOLID));
    }
}
