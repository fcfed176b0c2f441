/*
 * Drives one item per touch through TouchListener. The item found at ACTION_DOWN is moved, scaled
 * and turned relative to the pose and pointers recorded at the last anchor. The anchor is taken
 * again whenever a pointer goes down or up. A touch that stays within TAP_SLOP and never gets a
 * second pointer is reported as a tap through notifyTouchEnd.
 */
package com.km.photobox.collage;

import android.view.MotionEvent;

import com.km.photobox.objects.BitmapSticker.TransformCallback;
import com.km.photobox.utils.TouchPoints;

/**
 * Turns touches into moves of the item under the finger: one finger drags it, two fingers scale
 * and rotate it while their midpoint drags it. The end of a tap (a touch that did not move) is
 * reported; the end of a drag is not.
 */
public class TouchHandler {

    /**
     * The pointers of one touch event. getX/getY give the first pointer, or the midpoint of the
     * first two.
     */
    public static class TouchInfo extends TouchPoints {
        void set(MotionEvent event, int skipIndex) {
            read(event, skipIndex);
        }

        public void update(TouchInfo other) {
            copy(other);
        }

        public float[] getRadii() {
            return sizes;
        }

        public int getCount() {
            return count;
        }

        public boolean isValid() {
            return count > 0;
        }
    }

    public interface TouchListener {
        Object findItemAt(TouchInfo touchInfo);

        void moveItem(Object item, TouchInfo touchInfo);

        void reportItemBounds(Object item, TransformCallback callback);

        boolean transformItem(Object item, TransformCallback callback, TouchInfo touchInfo);

        void notifyTouchEnd(Object item, TouchInfo touchInfo);
    }

    // Movement in pixels beyond which a touch is a drag rather than a tap.
    private static final float TAP_SLOP = 20;

    private TouchListener listener;
    private TouchInfo info = new TouchInfo();
    private TransformCallback start = new TransformCallback();
    private TransformCallback current = new TransformCallback();
    private Object item;
    private float startX, startY, startSpan, startAngle;
    private float downX, downY;
    private boolean moved;

    public TouchHandler(TouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            info.set(event, -1);
            downX = info.getX();
            downY = info.getY();
            moved = false;
            item = listener.findItemAt(info);
            // moveItem is called even when findItemAt returned null.
            listener.moveItem(item, info);
            anchor();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            info.set(event, -1);
            // A second finger marks the touch as moved, so it can no longer end as a tap.
            moved = true;
            anchor();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            info.set(event, event.getActionIndex());
            anchor();
            break;
        case MotionEvent.ACTION_MOVE:
            info.set(event, -1);
            // The distance is measured from the down point: a touch 25 px away counts as moved,
            // one 15 px away does not. Once set, moved stays set for the rest of the touch.
            if (Math.hypot(info.getX() - downX, info.getY() - downY) > TAP_SLOP) {
                moved = true;
            }
            if (item != null) {
                float scale = 1;
                float turn = 0;
                // With one pointer, scale stays 1 and turn stays 0, so the item only moves; with
                // two, they are measured against the last anchor's span and angle.
                if (info.getCount() > 1 && startSpan > 0) {
                    scale = info.getSpan() / startSpan;
                    turn = info.getSpanAngle() - startAngle;
                }
                current.onBounds(start.getCenterX() + info.getX() - startX,
                        start.getCenterY() + info.getY() - startY, start.isUpdateScale(),
                        start.getScale() * scale, start.isUpdateScaleXY(), start.getScaleX() * scale,
                        start.getScaleY() * scale, start.isUpdateAngle(), start.getAngle() + turn);
                listener.transformItem(item, current, info);
            }
            break;
        case MotionEvent.ACTION_UP:
            info.set(event, -1);
            if (!moved) {
                // A separate copy is handed on, so the listener can keep it while info is refilled
                // by later events.
                TouchInfo tap = new TouchInfo();
                tap.update(info);
                listener.notifyTouchEnd(item, tap);
            }
            item = null;
            break;
        // A cancelled touch ends without a tap report.
        case MotionEvent.ACTION_CANCEL:
            item = null;
            break;
        }
        return true;
    }

    /**
     * Takes the item's pose and the pointers now down as the start of the next move.
     */
    private void anchor() {
        // Nothing is anchored when the touch began off every item, so start keeps its previous
        // pose.
        if (item == null) {
            return;
        }
        listener.reportItemBounds(item, start);
        startX = info.getX();
        startY = info.getY();
        // The span and angle are taken only with two or more pointers; with one pointer they keep
        // their earlier values.
        if (info.getCount() > 1) {
            startSpan = info.getSpan();
            startAngle = info.getSpanAngle();
        }
    }
}
