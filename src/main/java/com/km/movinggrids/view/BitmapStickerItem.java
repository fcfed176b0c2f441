/*
 * Wraps a bitmap as a free overlay whose first size is capped by the screen, and passes hit tests
 * and pose changes on to PlacedBitmap.
 */
package com.km.movinggrids.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photobox.objects.BitmapSticker;
import com.km.photobox.objects.PlacedBitmap;

/**
 * A free overlay (text image or sticker) that can be moved, scaled and rotated above the grid.
 * Angles are in radians.
 */
public class BitmapStickerItem extends PlacedBitmap {

    /**
     * Centre, scale and angle of an object, as reported to and handed back by TouchController.
     */
    public static class BoundsListener extends BitmapSticker.TransformCallback {
        /**
         * Passes every value straight to onBounds, so TouchController can fill in a pose with one
         * call.
         */
        public void set(float centerX, float centerY, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            onBounds(centerX, centerY, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
        }
    }

    private final int maxSize;

    public BitmapStickerItem(Bitmap bitmap, Resources resources) {
        super(bitmap);
        // An overlay is first shown no larger than half the shorter screen side.
        maxSize = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels) / 2;
    }

    public void load(Resources resources, float centerX, float centerY, float scale) {
        // Scale is only lowered, never raised: on a 1080 x 1920 screen maxSize is 540, so a 1000
        // px bitmap asked for at scale 1 is placed at 0.54. Smaller requests stay as they are.
        float largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest * scale > maxSize)
            scale = maxSize / largest;
        placeAt(resources, centerX, centerY, scale);
    }

    public boolean isOnTop() {
        return false;
    }

    public boolean containsPoint(float x, float y) {
        return hitsPlaced(x, y, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Always returns true; the pose in bounds is applied through transform.
     */
    public boolean setPosition(BoundsListener bounds) {
        transform(bounds);
        return true;
    }
}
