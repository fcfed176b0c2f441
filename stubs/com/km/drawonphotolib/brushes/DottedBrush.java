// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

/** Small stamped circles along the path; density widens the gaps. */
public class DottedBrush extends Brush {
    @Override
    protected void style(Paint p) {
        Path dot = new Path();
        dot.addCircle(0, 0, Math.max(1, size / 4f), Path.Direction.CW);
        p.setPathEffect(new PathDashPathEffect(dot, size / 2f + density, 0, PathDashPathEffect.Style.TRANSLATE));
    }
}
