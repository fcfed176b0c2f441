// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/** A thin stroke with a slightly shaky edge. */
public class PencilBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setStrokeWidth(Math.max(1, size / 4f));
        p.setPathEffect(new DiscretePathEffect(2, 0.8f));
        fade(p, 0.85f);
    }
}
