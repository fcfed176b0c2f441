// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.settings;

/** The current brush of the moving-grid editor, handed to the next popup; the paint flag is the style. */
public class PaintSettings extends BrushSettings {
    private int eraseSize = 15;

    public void setPaintFlag(int paintFlag) { setStyle(paintFlag); }
    public int getPaintFlag() { return getStyle(); }
    public void setEraseSize(int eraseSize) { this.eraseSize = eraseSize; }
    public int getEraseSize() { return eraseSize; }
}
