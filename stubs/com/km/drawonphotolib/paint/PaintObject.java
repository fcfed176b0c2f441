// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.paint;

import android.graphics.Paint;

import com.km.drawonphotolib.brushes.Brush;

/** The dialog's brush, read by the view as a brushes.Brush: opacity = colour alpha, shape = cap, effect = style. */
public class PaintObject extends Brush {
    public void setOpacity(int opacity) { color = (color & 0x00FFFFFF) | opacity << 24; }
    public int getOpacity() { return color >>> 24; }
    public void setBrushSize(float size) { this.size = Math.round(size); }
    public float getBrushSize() { return size; }
    public void setShape(int shape) { cap = Paint.Cap.values()[shape]; }
    public int getShape() { return cap.ordinal(); }
    public int getEffect() { return style; }
}
