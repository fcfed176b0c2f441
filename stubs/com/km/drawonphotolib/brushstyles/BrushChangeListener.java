// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushstyles;

/** Told by ColorPickerPopup whenever the brush changes, with a new brush holding the choice. */
public interface BrushChangeListener {
    void onBrushChanged(Object brush);
}
