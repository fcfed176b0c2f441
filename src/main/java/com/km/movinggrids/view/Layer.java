/*
 * Holds a layer's index and thumbnail bitmap, which are set through the two setters.
 */
package com.km.movinggrids.view;

import android.graphics.Bitmap;

/**
 * One entry of the layer list: its position and a small thumbnail.
 */
public class Layer {
    private int index;
    private Bitmap thumbnail;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
