// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** Long round-ended dashes. */
public class DashBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setPathEffect(new DashPathEffect(new float[] {size * 2f, size * 1.5f}, 0));
    }
}
