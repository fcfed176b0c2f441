// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

/** Stars of the size stamped along the path, spacing (else 2 * size + density) apart. */
public class StampBrush extends Brush {
    public StampBrush() {
    }

    public StampBrush(Context context) {
    }

    @Override
    protected void style(Paint p) {
        Path star = new Path();
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? size : size * 0.4f;
            float x = (float) (Math.cos(a) * r), y = (float) (Math.sin(a) * r);
            if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
        p.setPathEffect(new PathDashPathEffect(star, spacing > 0 ? spacing : 2 * size + density, 0,
                PathDashPathEffect.Style.TRANSLATE));
    }
}
