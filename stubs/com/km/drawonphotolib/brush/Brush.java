// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brush;

/** The popup's brush; the views read it as a brushes.Brush. Alpha is the colour's; the paint flag is the style. */
public class Brush extends com.km.drawonphotolib.brushes.Brush {
    private int secondaryColor, eraseSize;

    public void setSize(float size) { setSize(Math.round(size)); }
    public void setAlpha(int alpha) { color = (color & 0x00FFFFFF) | alpha << 24; }
    public int getAlpha() { return color >>> 24; }
    public void setSecondaryColor(int secondaryColor) { this.secondaryColor = secondaryColor; }
    public int getSecondaryColor() { return secondaryColor; }
    public int getPaintFlag() { return style; }
    public void setEraseSize(float eraseSize) { this.eraseSize = Math.round(eraseSize); }
    public int getEraseSize() { return eraseSize; }
}
