package com.km.movinggrids.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A free overlay (text image or sticker) that can be moved, scaled and rotated above the grid.
 * Angles are in radians.
 */
public class BitmapStickerItem {

    /**
     * Centre, scale and angle of an object, as reported to and handed back by TouchController.
     */
    public static class BoundsListener {
        private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float centerX, float centerY, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = centerX;
            this.yOff = centerY;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }
    }

    private Bitmap bitmap;
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private final int maxSize;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public BitmapStickerItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        // An overlay is first shown no larger than half the shorter screen side.
        maxSize = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels) / 2;
    }

    public void load(Resources resources, float centerX, float centerY, float scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        float largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest * scale > maxSize)
            scale = maxSize / largest;
        scaleX = scaleY = scale;
        angle = 0;
    }

    public boolean isOnTop() {
        return false;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    public boolean containsPoint(float x, float y) {
        // The point is turned back by the angle into the item's own axes.
        double dx = x - centerX, dy = y - centerY;
        double cos = Math.cos(-angle), sin = Math.sin(-angle);
        double rx = dx * cos - dy * sin, ry = dx * sin + dy * cos;
        return Math.abs(rx) <= bitmap.getWidth() * scaleX / 2 && Math.abs(ry) <= bitmap.getHeight() * scaleY / 2;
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

    public float getAngle() {
        return angle;
    }

    public boolean setPosition(BoundsListener bounds) {
        centerX = bounds.getXOff();
        centerY = bounds.getYOff();
        if (bounds.isUpdateScaleXY()) {
            scaleX = bounds.getScaleX();
            scaleY = bounds.getScaleY();
        } else if (bounds.isUpdateScale()) {
            scaleX = scaleY = bounds.getScale();
        }
        if (bounds.isUpdateAngle())
            angle = bounds.getAngle();
        return true;
    }
}
