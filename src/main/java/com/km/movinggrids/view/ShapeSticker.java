/*
 * Adds nothing to BitmapStickerItem: the shape bitmap gets the same half-screen size cap, hit test
 * and pose handling.
 */
package com.km.movinggrids.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A shape overlay, drawn from a bitmap of the shape; it moves, scales and rotates like any other
 * overlay.
 */
public class ShapeSticker extends BitmapStickerItem {

    public ShapeSticker(Bitmap shape, Resources resources) {
        super(shape, resources);
    }
}
