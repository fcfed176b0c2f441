// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.paint;

/** The photo editor's brush; all its members are PaintObject's. */
public class BrushPaint extends PaintObject {
}
