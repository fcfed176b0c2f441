/*
 * Colour filters for whole bitmaps: each public method hands its own 3x3 channel-mixing matrix to
 * mixChannels, which reads every pixel, recomputes red, green and blue as weighted sums and writes
 * them into a fresh bitmap.
 */
package com.km.photobox.utils;

import android.graphics.Bitmap;

public class FilterUtils {

    public static Bitmap applySepia(Bitmap src) {
        // For white (255, 255, 255) the three rows give 344, 306 and 238, so red and green clamp
        // to 255 and blue stays 238.
        return mixChannels(src, new float[]{
                0.393f, 0.769f, 0.189f,
                0.349f, 0.686f, 0.168f,
                0.272f, 0.534f, 0.131f});
    }

    public static Bitmap applyBlackWhite(Bitmap src) {
        // All three rows are the same, so every output pixel gets equal red, green and blue, a
        // grey of the weighted brightness.
        return mixChannels(src, new float[]{
                0.299f, 0.587f, 0.114f,
                0.299f, 0.587f, 0.114f,
                0.299f, 0.587f, 0.114f});
    }

    public static Bitmap applyBlue(Bitmap src) {
        // Halves red and green and keeps blue: white becomes (127, 127, 255), since the int cast
        // truncates 127.5.
        return mixChannels(src, new float[]{0.5f, 0, 0, 0, 0.5f, 0, 0, 0, 1});
    }

    public static Bitmap applyGreen(Bitmap src) {
        return mixChannels(src, new float[]{0.5f, 0, 0, 0, 1, 0, 0, 0, 0.5f});
    }

    public static Bitmap applyRed(Bitmap src) {
        return mixChannels(src, new float[]{1, 0, 0, 0, 0.5f, 0, 0, 0, 0.5f});
    }

    /**
     * Returns a new bitmap whose red, green and blue are the rows of the 3x3 matrix m applied to
     * the source colour (clamped to 255); alpha is kept and src is left as it is.
     */
    private static Bitmap mixChannels(Bitmap src, float[] m) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // The matrices passed in here have no negative entries, so only the upper bound needs
            // clamping.
            int nr = Math.min(255, (int) (m[0] * r + m[1] * g + m[2] * b));
            int ng = Math.min(255, (int) (m[3] * r + m[4] * g + m[5] * b));
            int nb = Math.min(255, (int) (m[6] * r + m[7] * g + m[8] * b));
            pixels[i] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
