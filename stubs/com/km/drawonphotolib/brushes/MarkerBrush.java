// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

/** A wide, slightly see-through stroke. */
public class MarkerBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setStrokeWidth(size * 1.5f);
        fade(p, 0.7f);
    }
}
