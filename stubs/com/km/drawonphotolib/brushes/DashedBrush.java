// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** Short flat-ended dashes. */
public class DashedBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setStrokeCap(Paint.Cap.BUTT);
        p.setPathEffect(new DashPathEffect(new float[] {size, size / 2f + 1}, 0));
    }
}
