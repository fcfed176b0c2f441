// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** Round dots along the path, size + density apart. */
public class DotBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setPathEffect(new DashPathEffect(new float[] {0, size + density}, 0));
    }
}
