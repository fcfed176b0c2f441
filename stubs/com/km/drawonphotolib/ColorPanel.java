// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The inline panel of both pickers; the editor adds getView() to its layout. Views by tag: colour
 * swatches (the colour, an Integer), bars "alpha" (if supported) and "size", styles (their name,
 * e.g. "Marker"), "cancel". Opacity, size or style hand a new brush to the editor; a swatch does so
 * too, then reports the colour and hides the panel; cancel reports and hides.
 */
abstract class ColorPanel {
    private static final int[] COLORS = {0xFF000000, 0xFFFFFFFF, 0xFFE53935, 0xFFFF9800, 0xFFFFEB3B, 0xFF43A047,
            0xFF00BCD4, 0xFF1E88E5, 0xFF8E24AA, 0xFFEC407A, 0xFF795548, 0xFF9E9E9E};
    /** Indexed by style value. */
    private static final String[] NAMES = {"Glow", "Emboss", "Blur", "Dashed", "Gradient", "Web", "Ribbon", "Pen",
            "Marker", "Pencil", "Crayon", "Chalk", "Neon", "Spray", "Dotted", "Sketch", "Fur", "Stamp", "Dash",
            "Shadow", "Calligraphy", "Highlighter", "Airbrush", "Scatter", "Dots", "Pattern", "Shaded"};

    private final Context context;
    private final boolean supportsAlpha;
    private final int[] styles;
    /** The choice; color carries the opacity. */
    protected int color, size = 15, style;
    private LinearLayout view;
    private boolean showing;

    ColorPanel(Context context, int initialColor, boolean supportsAlpha, int defaultStyle, int... styles) {
        this.context = context;
        this.color = initialColor;
        this.supportsAlpha = supportsAlpha;
        this.style = defaultStyle;
        this.styles = styles;
    }

    void open(int color, int alpha, int size, int style) {
        this.color = color & 0x00FFFFFF | alpha << 24;
        this.size = size;
        this.style = style;
    }

    abstract void brushChanged();

    abstract void colorPicked(int color);

    abstract void cancelled();

    public View getView() {
        if (view != null) return view;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xE0303030);
        view.setClickable(true);
        view.setVisibility(View.GONE);
        LinearLayout swatches = new LinearLayout(context);
        for (final int c : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(c);
            swatch.setTag(c);
            swatch.setOnClickListener(v -> {
                color = color & 0xFF000000 | c & 0x00FFFFFF;
                brushChanged();
                colorPicked(color);
                hide();
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, 64, 1));
        }
        view.addView(swatches);
        if (supportsAlpha) addBar("alpha", 255, color >>> 24);
        addBar("size", 100, size);
        LinearLayout row = new LinearLayout(context);
        List<TextView> labels = new ArrayList<>();
        for (final int s : styles) {
            TextView label = label(NAMES[s]);
            label.setBackgroundColor(s == style ? 0xFF607D8B : 0);
            label.setOnClickListener(v -> {
                style = s;
                for (TextView t : labels) t.setBackgroundColor(t == v ? 0xFF607D8B : 0);
                brushChanged();
            });
            labels.add(label);
            row.addView(label);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        view.addView(scroll);
        TextView cancel = label("Cancel");
        cancel.setTag("cancel");
        cancel.setOnClickListener(v -> {
            cancelled();
            hide();
        });
        view.addView(cancel);
        return view;
    }

    private TextView label(String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTag(text);
        t.setTextColor(0xFFFFFFFF);
        t.setPadding(24, 16, 24, 16);
        return t;
    }

    private void addBar(final String tag, int max, int value) {
        SeekBar bar = new SeekBar(context);
        bar.setTag(tag);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tag.equals("alpha")) color = color & 0x00FFFFFF | progress << 24;
                else size = Math.max(1, progress);
                brushChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.addView(bar);
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
        showing = true;
    }

    public void hide() {
        if (view != null) view.setVisibility(View.GONE);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
