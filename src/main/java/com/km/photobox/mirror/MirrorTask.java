/*
 * Reuses FlipTask's dialog, threading and pixel loop, and changes only where pixels come from. The
 * source is MirrorHolder.bitmap, and each pixel in the discarded half reads its reflection from
 * the kept half.
 */
package com.km.photobox.mirror;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.photobox.flip.FlipTask;
import com.km.photobox.objects.EffectsView;

/**
 * Mirrors MirrorHolder.bitmap off the UI thread: the half named by the direction is kept and
 * reflected onto the other half. The result, a new bitmap, is shown in the given view.
 */
public class MirrorTask extends FlipTask {

    private final MirrorDirection direction;

    public MirrorTask(EffectsView view, Context context, MirrorDirection direction) {
        // The parent's flip direction stays unread because sourceIndex is overridden.
        super(view, context, null);
        this.direction = direction;
    }

    @Override
    protected Bitmap source() {
        return MirrorHolder.bitmap;
    }

    @Override
    protected int sourceIndex(int x, int y, int w, int h) {
        int sx = x, sy = y;
        switch (direction) {
            case LEFT:
                // For w = 5, w / 2 is 2, so columns 2 to 4 read columns 2, 1 and 0; the middle
                // column of an odd width maps to itself.
                if (x >= w / 2) sx = w - 1 - x;
                break;
            case RIGHT:
                if (x < w / 2) sx = w - 1 - x;
                break;
            case TOP:
                if (y >= h / 2) sy = h - 1 - y;
                break;
            case BOTTOM:
                if (y < h / 2) sy = h - 1 - y;
                break;
        }
        return sy * w + sx;
    }
}
