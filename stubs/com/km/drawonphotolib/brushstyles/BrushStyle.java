// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushstyles;

/** The stroke styles, each drawn by the brushes class of that name; the values are distinct. */
public class BrushStyle {
    public static final int GLOW = 0, EMBOSS = 1, BLUR = 2, DASHED = 3, GRADIENT = 4, WEB = 5, RIBBON = 6, PEN = 7,
            MARKER = 8, PENCIL = 9, CRAYON = 10, CHALK = 11, NEON = 12, SPRAY = 13, DOTTED = 14, SKETCH = 15, FUR = 16,
            STAMP = 17, DASH = 18, SHADOW = 19, CALLIGRAPHY = 20, HIGHLIGHTER = 21, AIRBRUSH = 22, SCATTER = 23,
            DOTS = 24, PATTERN = 25;
}
