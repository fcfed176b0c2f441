// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib;

import android.content.Context;

import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.FreehandBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brushstyles.BrushChangeListener;
import com.km.drawonphotolib.brushstyles.BrushStyle;
import com.km.drawonphotolib.brushstyles.OnBrushChangedListener;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.drawonphotolib.settings.PaintSettings;

import static com.km.drawonphotolib.brushstyles.BrushStyles.*;

/**
 * The picker of the path and moving-grid editors (see ColorPanel): the styles of each one's view;
 * opens with the settings if any; hands out PenBrush or FreehandBrush, by listener type.
 */
public class ColorPickerPopup extends ColorPanel {
    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerPopup dialog, int color);

        void onCancel(ColorPickerPopup dialog);
    }

    private final OnColorPickedListener listener;
    private BrushChangeListener brushListener;
    private OnBrushChangedListener paintListener;
    private int secondaryColor, eraseSize = 15;

    public ColorPickerPopup(Context context, int initialColor, boolean supportsAlpha, OnColorPickedListener listener,
            BrushChangeListener brushListener, BrushSettings settings) {
        super(context, initialColor, supportsAlpha, DEFAULT_STYLE, PEN, MARKER, NEON, HIGHLIGHTER, WEB, RIBBON, BLUR,
                DASH, DOT, EMBOSS, CHALK, CALLIGRAPHY, GLOW, SPRAY, FUR, SKETCH, SHADED, PATTERN);
        this.listener = listener;
        this.brushListener = brushListener;
        if (settings != null) {
            open(settings.getColor(), settings.getAlpha(), settings.getSize(), settings.getStyle());
            secondaryColor = settings.getSecondaryColor();
        }
    }

    public ColorPickerPopup(Context context, int initialColor, boolean supportsAlpha, OnColorPickedListener listener,
            OnBrushChangedListener paintListener, PaintSettings settings) {
        super(context, initialColor, supportsAlpha, DEFAULT_BRUSH, BrushStyle.PEN, BrushStyle.MARKER,
                BrushStyle.NEON, BrushStyle.HIGHLIGHTER, BrushStyle.SHADOW, BrushStyle.GLOW, BrushStyle.EMBOSS,
                BrushStyle.BLUR, BrushStyle.DASH, BrushStyle.DOTS, BrushStyle.CALLIGRAPHY, BrushStyle.WEB,
                BrushStyle.SKETCH, BrushStyle.SPRAY, BrushStyle.AIRBRUSH, BrushStyle.SCATTER, BrushStyle.STAMP,
                BrushStyle.PATTERN);
        this.listener = listener;
        this.paintListener = paintListener;
        if (settings != null) {
            open(settings.getColor(), settings.getAlpha(), settings.getSize(), settings.getPaintFlag());
            eraseSize = settings.getEraseSize();
        }
    }

    @Override
    void brushChanged() {
        Brush brush = brushListener != null ? new PenBrush() : new FreehandBrush();
        brush.setColor(color);
        brush.setSize(size);
        brush.setStyle(style);
        brush.setSecondaryColor(secondaryColor);
        brush.setEraseSize(eraseSize);
        if (brushListener != null) brushListener.onBrushChanged(brush);
        else paintListener.onBrushChanged(brush);
    }

    @Override
    void colorPicked(int color) {
        listener.onColorPicked(this, color);
    }

    @Override
    void cancelled() {
        listener.onCancel(this);
    }

    public void dismiss() {
        hide();
    }
}
