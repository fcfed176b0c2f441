/*
 * Turns a stream of MotionEvents into pose updates for one held object through TouchCallback.
 * ACTION_DOWN asks the callback for the object under the pointers. Every later pointer down or up
 * re-reads the object's pose and the pointer positions into the anchor. Each move then builds
 * newBounds from the anchor plus the change since then. The two BoundsListener objects and the
 * PointerState are reused for every event.
 */
package com.km.movinggrids.view;

import android.view.MotionEvent;

import com.km.movinggrids.view.BitmapStickerItem.BoundsListener;
import com.km.photobox.utils.TouchPoints;

/**
 * Turns touch events into object moves: one finger drags the held object, two fingers also scale
 * and rotate it. The held object is re-anchored whenever a finger goes down or up, so it does not
 * jump. Angles are in radians.
 */
public class TouchController {

    public interface TouchCallback {
        Object findTouchedObject(PointerState pointerState);

        void onObjectSelected(Object object, PointerState pointerState);

        void reportObjectBounds(Object object, BoundsListener boundsListener);

        boolean handleObjectDrag(Object object, BoundsListener boundsListener, PointerState pointerState);

        void onObjectDragStart(Object object, PointerState pointerState);

        void onObjectDragEnd(Object object, PointerState pointerState);
    }

    /**
     * Snapshot of the pointers of one event. getX/getY give the first pointer, or the midpoint of
     * the first two when more are down.
     */
    public static class PointerState extends TouchPoints {
        private boolean down;

        /**
         * For ACTION_POINTER_UP the caller passes the lifting pointer's index as skipIndex. down
         * is false on the final up or a cancel, even if pointers are still counted.
         */
        void update(MotionEvent event, int skipIndex) {
            read(event, skipIndex);
            int action = event.getActionMasked();
            down = count > 0 && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(PointerState other) {
            copy(other);
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return count;
        }
    }

    private final TouchCallback callback;
    private final PointerState current = new PointerState();
    private final BoundsListener anchorBounds = new BoundsListener();
    private final BoundsListener newBounds = new BoundsListener();
    private Object heldObject;
    private float anchorX, anchorY, anchorSpan, anchorAngle;
    private int anchorCount;

    public TouchController(TouchCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The snapshot is taken before the switch, so every branch and callback sees this event's
        // pointers.
        current.update(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                heldObject = callback.findTouchedObject(current);
                if (heldObject != null) {
                    callback.onObjectSelected(heldObject, current);
                    anchor();
                }
                // Drag start is reported even when nothing was hit, with a null object.
                callback.onObjectDragStart(heldObject, current);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Re-anchoring whenever the pointer count changes makes the next move start from
                // the pose reported now, so the object does not jump when the midpoint or span
                // shifts.
                if (heldObject != null)
                    anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (heldObject != null)
                    drag();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Object released = heldObject;
                heldObject = null;
                callback.onObjectDragEnd(released, current);
                break;
        }
        return true;
    }

    private void anchor() {
        callback.reportObjectBounds(heldObject, anchorBounds);
        anchorX = current.getX();
        anchorY = current.getY();
        anchorSpan = current.getSpan();
        anchorAngle = current.getSpanAngle();
        anchorCount = current.getPointerCount();
    }

    private void drag() {
        float scale = anchorBounds.getScale(), scaleX = anchorBounds.getScaleX(), scaleY = anchorBounds.getScaleY();
        float angle = anchorBounds.getAngle();
        // Scale and turn apply only when both the anchor and this event had two or more pointers,
        // and the span check avoids dividing by zero. An anchor span of 200 and a current span of
        // 300 give a ratio of 1.5 on all three scales.
        if (anchorCount > 1 && current.getPointerCount() > 1) {
            if (anchorSpan > 0) {
                float ratio = current.getSpan() / anchorSpan;
                scale *= ratio;
                scaleX *= ratio;
                scaleY *= ratio;
            }
            angle += current.getSpanAngle() - anchorAngle;
        }
        // The centre moves by the pointer displacement since the anchor; the update flags are
        // copied from the anchored pose.
        newBounds.set(anchorBounds.getCenterX() + current.getX() - anchorX, anchorBounds.getCenterY() + current.getY() - anchorY,
                anchorBounds.isUpdateScale(), scale, anchorBounds.isUpdateScaleXY(), scaleX, scaleY,
                anchorBounds.isUpdateAngle(), angle);
        callback.handleObjectDrag(heldObject, newBounds, current);
    }
}
