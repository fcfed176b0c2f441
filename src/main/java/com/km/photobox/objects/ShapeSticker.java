package com.km.photobox.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.photobox.objects.BitmapSticker.TransformCallback;

/**
 * A free item drawn above the photos: a bitmap centred on (centerX, centerY), scaled and rotated,
 * that the user can move, scale and rotate.
 */
public class ShapeSticker {

    protected Bitmap bitmap;
    protected float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private boolean selected;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public ShapeSticker(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    /**
     * Fits the item, upright, inside rect and centres it there.
     */
    public void setBounds(Resources res, RectF rect) {
        float scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        centerX = rect.centerX();
        centerY = rect.centerY();
        scaleX = scale;
        scaleY = scale;
        angle = 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    /**
     * True when (x, y) lies on the turned, scaled bitmap.
     */
    public boolean isHit(float x, float y) {
        double cos = Math.cos(-angle);
        double sin = Math.sin(-angle);
        float dx = x - centerX;
        float dy = y - centerY;
        double localX = dx * cos - dy * sin;
        double localY = dx * sin + dy * cos;
        return Math.abs(localX) <= bitmap.getWidth() * scaleX / 2
                && Math.abs(localY) <= bitmap.getHeight() * scaleY / 2;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** The angle in radians. */
    public float getRotation() {
        return angle;
    }

    /**
     * Takes the new centre, the scale that the callback updates and, if it updates it, the angle.
     * Returns true if anything changed.
     */
    public boolean transform(TransformCallback callback) {
        float newScaleX = scaleX;
        float newScaleY = scaleY;
        if (callback.isUpdateScale()) {
            newScaleX = callback.getScale();
            newScaleY = callback.getScale();
        }
        if (callback.isUpdateScaleXY()) {
            newScaleX = callback.getScaleX();
            newScaleY = callback.getScaleY();
        }
        float newAngle = callback.isUpdateAngle() ? callback.getAngle() : angle;
        boolean changed = centerX != callback.getCenterX() || centerY != callback.getCenterY()
                || scaleX != newScaleX || scaleY != newScaleY || angle != newAngle;
        centerX = callback.getCenterX();
        centerY = callback.getCenterY();
        scaleX = newScaleX;
        scaleY = newScaleY;
        angle = newAngle;
        return changed;
    }
}
