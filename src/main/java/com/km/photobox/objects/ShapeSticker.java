/*
 * A free, movable item built on PlacedBitmap that can be fitted into a rectangle and hit-tested
 * against its turned, scaled bitmap; its selection state is set through PlacedBitmap and read
 * here.
 */
package com.km.photobox.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A free item drawn above the photos: a bitmap centred on (centerX, centerY), scaled and rotated,
 * that the user can move, scale and rotate.
 */
public class ShapeSticker extends PlacedBitmap {

    public ShapeSticker(Bitmap bitmap, Resources res) {
        super(bitmap);
    }

    /**
     * Fits the item, upright, inside rect and centres it there.
     */
    public void setBounds(Resources res, RectF rect) {
        // Taking the smaller ratio keeps the aspect: a 200x100 bitmap in a 100x100 rect gets a
        // scale of 0.5 and is drawn 100x50.
        float scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        placeAt(res, rect.centerX(), rect.centerY(), scale);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * True when (x, y) lies on the turned, scaled bitmap.
     */
    public boolean isHit(float x, float y) {
        return hitsPlaced(x, y, bitmap.getWidth(), bitmap.getHeight());
    }
}
