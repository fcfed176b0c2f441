/*
 * Contract for a shape item: loading into bounds, drawing, hit-testing, exposing its pose, and
 * taking gesture layouts through applyLayout, with isOverlay telling overlay items apart.
 */
package com.km.photobox.path;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A drawn shape item the view can hold beside its StickerItems; this screen never creates one.
 */
public interface DrawableItem {
    void load(Resources res, RectF bounds);

    boolean isOverlay();

    void draw(Canvas canvas);

    boolean containsPoint(float x, float y);

    float getCenterX();

    float getCenterY();

    float getScaleX();

    float getScaleY();

    float getAngle();

    boolean applyLayout(StickerItem.ItemLayoutCallback cb);
}
