// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** The stroke filled with a checker pattern of the colour; a square is density/2 dp wide. */
public class PatternBrush extends Brush {
    private final float dp;

    public PatternBrush(Context context) {
        dp = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void style(Paint p) {
        int t = Math.max(2, Math.round(density * dp / 2));
        Bitmap tile = Bitmap.createBitmap(2 * t, 2 * t, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(tile);
        Paint f = new Paint();
        f.setColor(color);
        c.drawRect(0, 0, t, t, f);
        c.drawRect(t, t, 2 * t, 2 * t, f);
        p.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }
}
