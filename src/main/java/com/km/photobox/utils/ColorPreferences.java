/*
 * Stores one integer colour in the app's default SharedPreferences through two static, stateless
 * methods, so any screen with a Context shares the same value.
 */
package com.km.photobox.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * Keeps the drawing colour (ARGB; its alpha is also the brush opacity) in the default shared
 * preferences, under the key the moving-grid screen reads as well. White until one is saved.
 */
public class ColorPreferences {

    private static final String KEY_COLOR = "color_1";

    public static int getColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_COLOR, Color.WHITE);
    }

    public static void saveColor(Context context, int color) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getColor right after this already sees the new colour.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_COLOR, color).apply();
    }
}
