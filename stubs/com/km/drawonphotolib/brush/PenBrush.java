// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brush;

/** The path editor's brush; all its members are Brush's. */
public class PenBrush extends Brush {
}
