// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.settings;

/** The current brush of the moving-grid editor, handed to the next popup; the paint flag is the style. */
public class PaintSettings {
    private int color, alpha = 255, paintFlag, size = 15, eraseSize = 15;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getAlpha() { return alpha; }
    public void setPaintFlag(int paintFlag) { this.paintFlag = paintFlag; }
    public int getPaintFlag() { return paintFlag; }
    public void setSize(int size) { this.size = size; }
    public int getSize() { return size; }
    public void setEraseSize(int eraseSize) { this.eraseSize = eraseSize; }
    public int getEraseSize() { return eraseSize; }
}
