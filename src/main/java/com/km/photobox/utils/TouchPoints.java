/*
 * Snapshots pointer data from MotionEvents into fixed arrays: read fills it from an event, copy
 * takes another instance's data wholesale, and the getters derive position, span and angle from
 * the first two slots.
 */
package com.km.photobox.utils;

import android.view.MotionEvent;

/**
 * The pointers of one touch event in view coordinates, with each one's size and pressure. getX/getY
 * give the first pointer, or the midpoint of the first two. The editors' touch engines build on it.
 */
public class TouchPoints {
    /**
     * read drops any pointers past the tenth.
     */
    private static final int MAX_POINTERS = 10;
    protected final float[] xs = new float[MAX_POINTERS], ys = new float[MAX_POINTERS];
    protected final float[] sizes = new float[MAX_POINTERS], pressures = new float[MAX_POINTERS];
    protected int count;

    /** Takes the pointers of event, leaving out the one at skipIndex (-1 keeps all). */
    protected void read(MotionEvent event, int skipIndex) {
        // Slots at and beyond the new count keep values from earlier events.
        count = 0;
        for (int i = 0; i < event.getPointerCount() && count < MAX_POINTERS; i++) {
            if (i != skipIndex) {
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                sizes[count] = event.getSize(i);
                pressures[count++] = event.getPressure(i);
            }
        }
    }

    protected void copy(TouchPoints other) {
        System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
        System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
        System.arraycopy(other.sizes, 0, sizes, 0, MAX_POINTERS);
        System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
        count = other.count;
    }

    public float getX() {
        // When no pointer has been read, this returns whatever slot 0 last held.
        return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
    }

    public float getY() {
        return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
    }

    public float[] getXs() {
        // Returns the live array rather than a copy, so a later read changes what the caller
        // holds.
        return xs;
    }

    public float[] getYs() {
        return ys;
    }

    /** Distance between the first two pointers; 0 with fewer. */
    public float getSpan() {
        // Fingers at (100, 200) and (300, 200) give 200 here; moving the second to (100, 400)
        // turns getSpanAngle from 0 to pi/2.
        return count > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
    }

    /** Angle of the line from the first pointer to the second, in radians; 0 with fewer. */
    public float getSpanAngle() {
        return count > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
    }
}
