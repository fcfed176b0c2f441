// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Random;

/** density random specks around every point, within the size. */
public class SprayBrush extends Brush {
    @Override
    protected void paint(Canvas c, Paint p) {
        p.setStyle(Paint.Style.FILL);
        Random r = new Random(seed);
        for (PointF pt : points) {
            for (int i = 0; i < density; i++) {
                double a = r.nextDouble() * 2 * Math.PI, d = r.nextDouble() * size;
                mark(c, p, pt.x + (float) (Math.cos(a) * d), pt.y + (float) (Math.sin(a) * d), r);
            }
        }
    }

    protected void mark(Canvas c, Paint p, float x, float y, Random r) {
        c.drawCircle(x, y, Math.max(1, size / 12f), p);
    }
}
