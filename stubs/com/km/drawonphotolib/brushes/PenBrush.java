// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

/** A plain round stroke: everything is in Brush. */
public class PenBrush extends Brush {
}
