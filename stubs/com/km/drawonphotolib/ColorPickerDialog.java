// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib;

import android.content.Context;

import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.paint.BrushPaint;
import com.km.drawonphotolib.settings.BrushSettings;

import static com.km.drawonphotolib.brushstyles.BrushStyle.*;

/** The photo editor's picker (see ColorPanel): its view's styles; opens with the settings if any; hands out BrushPaint. */
public class ColorPickerDialog extends ColorPanel {
    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    private final OnColorPickedListener listener;
    private final BrushStyleListener brushListener;
    private int shape = 1;

    public ColorPickerDialog(Context context, int initialColor, boolean supportsAlpha, OnColorPickedListener listener,
            BrushStyleListener brushListener, BrushSettings settings) {
        super(context, initialColor, supportsAlpha, BrushStyles.DEFAULT_STYLE, PEN, MARKER, PENCIL, CRAYON, CHALK,
                NEON, GLOW, EMBOSS, BLUR, DASHED, DOTTED, GRADIENT, WEB, RIBBON, SPRAY, SKETCH, FUR, STAMP);
        this.listener = listener;
        this.brushListener = brushListener;
        if (settings != null) {
            open(settings.getColor(), settings.getAlpha(), settings.getSize(), settings.getStyle());
            shape = settings.getShape();
        }
    }

    @Override
    void brushChanged() {
        BrushPaint paint = new BrushPaint();
        paint.setColor(color);
        paint.setBrushSize(size);
        paint.setStyle(style);
        paint.setShape(shape);
        brushListener.onDrawingObjectChanged(paint);
    }

    @Override
    void colorPicked(int color) {
        listener.onColorPicked(this, color);
    }

    @Override
    void cancelled() {
        listener.onCancel(this);
    }
}
