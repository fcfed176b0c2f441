// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/** Squares of random size and angle scattered around the path. */
public class ScatterBrush extends SprayBrush {
    @Override
    protected void mark(Canvas c, Paint p, float x, float y, Random r) {
        float s = 1 + r.nextFloat() * size / 3f;
        c.save();
        c.rotate(r.nextFloat() * 90, x, y);
        c.drawRect(x - s, y - s, x + s, y + s, p);
        c.restore();
    }
}
