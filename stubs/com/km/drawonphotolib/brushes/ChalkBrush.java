// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/** A dusty, broken, pale stroke. */
public class ChalkBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setPathEffect(new DiscretePathEffect(1.5f, size / 3f + 1));
        p.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        fade(p, 0.6f);
    }
}
