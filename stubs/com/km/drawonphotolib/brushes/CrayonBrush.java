// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/** A rough-edged stroke. */
public class CrayonBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setPathEffect(new DiscretePathEffect(3, size / 5f + 1));
        fade(p, 0.9f);
    }
}
