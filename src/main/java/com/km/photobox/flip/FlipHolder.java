/*
 * Static slot that a caller fills before starting a FlipTask.
 */
package com.km.photobox.flip;

import android.graphics.Bitmap;

/** The bitmap the next FlipTask flips. */
public class FlipHolder {
    public static Bitmap bitmap;
}
