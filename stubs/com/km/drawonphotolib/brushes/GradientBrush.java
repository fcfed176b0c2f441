// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/** The colour shading into its opposite across the view, corner to corner. */
public class GradientBrush extends Brush {
    public GradientBrush(int viewWidth, int viewHeight) {
        super(viewWidth, viewHeight);
    }

    @Override
    protected void style(Paint p) {
        p.setShader(new LinearGradient(0, 0, Math.max(viewWidth, 1), Math.max(viewHeight, 1), color,
                color ^ 0x00FFFFFF, Shader.TileMode.MIRROR));
    }
}
