// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushstyles;

/** The path editor's names; a name shared with BrushStyle has its value. Both defaults are the pen. */
public class BrushStyles {
    public static final int PEN = BrushStyle.PEN, MARKER = BrushStyle.MARKER, NEON = BrushStyle.NEON,
            HIGHLIGHTER = BrushStyle.HIGHLIGHTER, WEB = BrushStyle.WEB, RIBBON = BrushStyle.RIBBON,
            BLUR = BrushStyle.BLUR, DASH = BrushStyle.DASH, DOT = BrushStyle.DOTS, EMBOSS = BrushStyle.EMBOSS,
            CHALK = BrushStyle.CHALK, CALLIGRAPHY = BrushStyle.CALLIGRAPHY, GLOW = BrushStyle.GLOW,
            SPRAY = BrushStyle.SPRAY, FUR = BrushStyle.FUR, SKETCH = BrushStyle.SKETCH, SHADED = 26,
            PATTERN = BrushStyle.PATTERN, DEFAULT_STYLE = PEN, DEFAULT_BRUSH = PEN;
}
