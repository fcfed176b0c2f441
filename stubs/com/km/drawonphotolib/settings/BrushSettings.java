// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.settings;

/** The current brush for the next picker. Opacity/alpha, brush size/size, effect/style are one value each. */
public class BrushSettings {
    private int color, alpha = 255, size = 15, style, shape = 1, secondaryColor;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setOpacity(int opacity) { alpha = opacity; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getAlpha() { return alpha; }
    public void setBrushSize(int size) { this.size = size; }
    public void setSize(int size) { this.size = size; }
    public int getSize() { return size; }
    public void setEffect(int effect) { style = effect; }
    public void setStyle(int style) { this.style = style; }
    public int getStyle() { return style; }
    public void setShape(int shape) { this.shape = shape; }
    public int getShape() { return shape; }
    public void setSecondaryColor(int secondaryColor) { this.secondaryColor = secondaryColor; }
    public int getSecondaryColor() { return secondaryColor; }
}
