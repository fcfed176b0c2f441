/*
 * Keeps a bitmap's pose, made of centre, per-axis scale and angle, and turns it into drawing and
 * hit-testing. drawPlaced maps the bitmap onto the pose with a translate, rotate and scale, and
 * hitsPlaced inverts the same mapping for a touch point. transform takes a new pose from a
 * TransformCallback. Subclasses choose the size passed to these helpers and add any clipping.
 */
package com.km.photobox.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.km.photobox.objects.BitmapSticker.TransformCallback;

/**
 * A bitmap placed on the screen: centred on (centerX, centerY), scaled by scaleX and scaleY and
 * turned by angle (radians). The photos and free items of the editors build on it.
 */
public abstract class PlacedBitmap {

    protected Bitmap bitmap;
    protected float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    protected boolean selected;
    /**
     * Filtering and anti-aliasing smooth the bitmap's edges when it is scaled or turned.
     */
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    protected PlacedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** The angle in radians. */
    public float getAngle() {
        return angle;
    }

    /**
     * Re-centres the bitmap at (cx, cy), upright, with one scale on both axes.
     */
    public void placeAt(Resources res, float cx, float cy, float scale) {
        centerX = cx;
        centerY = cy;
        scaleX = scale;
        scaleY = scale;
        // Any earlier rotation is dropped, and res is not read.
        angle = 0;
    }

    /**
     * Takes the new centre, the scale that the callback updates and, if it updates it, the angle.
     * Returns true if anything changed.
     */
    public boolean transform(TransformCallback callback) {
        // Scale is resolved in order: the uniform scale if it is flagged, then the per-axis scales
        // if they are flagged, which win when both flags are set. Otherwise the current scales
        // stay.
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
        // The floats are compared exactly, and the check runs before the fields are overwritten,
        // so any difference at all counts as a change.
        boolean changed = centerX != callback.getCenterX() || centerY != callback.getCenterY()
                || scaleX != newScaleX || scaleY != newScaleY || angle != newAngle;
        // The centre is always replaced, whatever the flags say.
        centerX = callback.getCenterX();
        centerY = callback.getCenterY();
        scaleX = newScaleX;
        scaleY = newScaleY;
        angle = newAngle;
        return changed;
    }

    public void draw(Canvas canvas) {
        drawPlaced(canvas, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Draws the bitmap, taken as w x h, in its place. */
    protected void drawPlaced(Canvas canvas, float w, float h) {
        canvas.save();
        // Canvas operations apply to drawn points in reverse order. The bitmap is first centred on
        // the origin, then scaled, then rotated by the angle in degrees, and finally moved to the
        // centre.
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -w / 2f, -h / 2f, paint);
        canvas.restore();
    }

    /** True when (x, y) lies on the bitmap, taken as w x h, as it is placed. */
    protected boolean hitsPlaced(float x, float y, float w, float h) {
        // Rotates the offset from the centre by -angle to undo the turn, then compares it with
        // half the scaled size. Example: angle 0, scale 2 and w 100 accept dx from -100 to 100.
        double cos = Math.cos(-angle);
        double sin = Math.sin(-angle);
        float dx = x - centerX;
        float dy = y - centerY;
        return Math.abs(dx * cos - dy * sin) <= w * scaleX / 2 && Math.abs(dx * sin + dy * cos) <= h * scaleY / 2;
    }

    /** True when (x, y) lies inside path. */
    protected static boolean pathContains(Path path, float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // Region.setPath needs a clip region, and the path's truncated integer bounds serve as
        // one, so both the shape and the point are tested in whole pixels.
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }
}
