/*
 * Adds a sticker-or-text flag and a top-left placement to ShapeSticker; isSticker and isTextItem
 * read the one field in opposite senses.
 */
package com.km.photobox.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A sticker or a rendered text: a free item above the photos and the drawing. Items are stickers
 * unless marked as text.
 */
public class EffectSticker extends ShapeSticker {

    /**
     * False by default, so a new item counts as a sticker.
     */
    private boolean textItem;

    public EffectSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    /**
     * Places the item unscaled and upright with its top-left corner at pos = {left, top}.
     */
    public void placeTopLeftAt(Resources res, int[] pos) {
        // Converts the corner into the centre that PlacedBitmap uses: a 100x40 item at {10, 20} is
        // centred on (60, 40).
        placeAt(res, pos[0] + bitmap.getWidth() / 2f, pos[1] + bitmap.getHeight() / 2f, 1);
    }

    public boolean isSticker() {
        return !textItem;
    }

    public void setSticker(boolean sticker) {
        this.textItem = !sticker;
    }

    public boolean isTextItem() {
        return textItem;
    }

    public void setTextItem(boolean textItem) {
        this.textItem = textItem;
    }
}
