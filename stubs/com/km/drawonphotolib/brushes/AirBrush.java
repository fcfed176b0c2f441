// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/** A soft, faint spray. */
public class AirBrush extends SprayBrush {
    @Override
    protected void style(Paint p) {
        p.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
        fade(p, 0.4f);
    }
}
