/*
 * Static slot that a caller fills before starting a MirrorTask.
 */
package com.km.photobox.mirror;

import android.graphics.Bitmap;

/** The bitmap the next MirrorTask mirrors. */
public class MirrorHolder {
    public static Bitmap bitmap;
}
