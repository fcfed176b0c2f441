// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

/** The stroke with a dark drop shadow below right. */
public class ShadowBrush extends Brush {
    @Override
    protected void style(Paint p) {
        p.setShadowLayer(size / 2f + 1, size / 4f, size / 4f, 0x80000000);
    }
}
