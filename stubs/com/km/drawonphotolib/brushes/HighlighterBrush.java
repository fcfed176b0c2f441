// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

/** A very wide, flat-ended, translucent stroke. */
public class HighlighterBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setStrokeWidth(size * 2.5f);
        p.setStrokeCap(Paint.Cap.BUTT);
        fade(p, 0.35f);
    }
}
