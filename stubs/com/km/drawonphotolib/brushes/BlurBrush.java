// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/** A blurred stroke; the intensity is the blur radius (half the size when unset). */
public class BlurBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setMaskFilter(new BlurMaskFilter(intensity > 0 ? intensity : size / 2f + 1, BlurMaskFilter.Blur.NORMAL));
    }
}
