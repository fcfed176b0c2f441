/*
 * Drives one touch gesture at a time through a TouchListener. ACTION_DOWN asks the listener for
 * the item under the finger and anchors both the item's reported layout and the finger position.
 * Each move rebuilds the layout from that anchor plus the finger offset and, with two fingers, the
 * span ratio and angle change, then hands it to startDrag. Pointer changes re-anchor so the item
 * does not jump when a finger is added or lifted. On up or cancel the held item is cleared, and an
 * up that stayed within the slop reports a copy of the touch state as a tap.
 */
package com.km.photobox.path;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.km.photobox.utils.TouchPoints;

/**
 * Turns touch events into item moves: one finger drags the item found under it, two fingers
 * scale and rotate it. The end of a gesture that did not move is reported as a tap.
 */
public class GestureHandler {
    // A finger that moves less than 8 dp still taps.
    private static final float TAP_SLOP = 8f * Resources.getSystem().getDisplayMetrics().density;
    /**
     * Starting spans of 10 px or less leave scale and angle unchanged, so a pinch that begins with
     * the fingers almost together is not divided by a tiny span.
     */
    private static final float MIN_SPAN = 10f;

    private final TouchListener listener;
    private final TouchState state = new TouchState();
    /**
     * start holds the layout at the last anchor and current holds the one sent on each move; both
     * objects are reused rather than allocated per event.
     */
    private final StickerItem.ItemLayoutCallback start = new StickerItem.ItemLayoutCallback();
    private final StickerItem.ItemLayoutCallback current = new StickerItem.ItemLayoutCallback();
    private Object item;
    private float startX, startY, startSpan, startAngle, downX, downY;
    /**
     * Cleared once the finger leaves the slop or a second pointer goes down or up.
     */
    private boolean tap;

    public GestureHandler(TouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state.update(event, -1);
                tap = true;
                downX = state.getX();
                downY = state.getY();
                // A null item still lets the gesture end in a tap, which is reported with a null
                // item.
                item = listener.findObjectAt(state);
                if (item != null) {
                    listener.bringToFront(item, state);
                    anchor();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                tap = false;
                // On pointer up, the leaving finger's index is passed as the one to skip so that
                // the remaining fingers define the new anchor.
                state.update(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                if (item != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                state.update(event, -1);
                // Distance is measured from the down point, so drifting out of the slop and back
                // still cancels the tap.
                if (Math.hypot(state.getX() - downX, state.getY() - downY) > TAP_SLOP) {
                    tap = false;
                }
                if (item != null) {
                    float scale = 1f;
                    float angle = 0f;
                    if (state.isMultiTouch() && startSpan > MIN_SPAN) {
                        // Example: fingers that started 100 px apart and are now 150 px apart give
                        // a scale of 1.5, applied to whatever scales the start layout carries.
                        scale = state.getSpan() / startSpan;
                        angle = state.getSpanAngle() - startAngle;
                    }
                    // The flags are copied from the anchored layout, so only what the item
                    // reported as updatable gets changed.
                    current.set(start.getCenterX() + state.getX() - startX, start.getCenterY() + state.getY() - startY,
                            start.isUpdateScale(), start.getScale() * scale, start.isUpdateScaleXY(),
                            start.getScaleX() * scale, start.getScaleY() * scale, start.isUpdateAngle(), start.getAngle() + angle);
                    listener.startDrag(item, current, state);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state.update(event, -1);
                // A null item tells the listener that nothing is being held any more.
                listener.bringToFront(null, state);
                if (tap && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The state is copied so the listener can keep it while later events reuse the
                    // original.
                    TouchState copy = new TouchState();
                    copy.set(state);
                    listener.notifyTap(item, copy);
                }
                item = null;
                break;
        }
        return true;
    }

    /** Takes the item's present layout and the fingers' present place as the start of a move. */
    private void anchor() {
        // reportLayout fills start with the item's present pose, and the listener decides its
        // flags.
        listener.reportLayout(item, start);
        startX = state.getX();
        startY = state.getY();
        startSpan = state.getSpan();
        startAngle = state.getSpanAngle();
    }

    public interface TouchListener {
        Object findObjectAt(TouchState touchState);

        void reportLayout(Object item, StickerItem.ItemLayoutCallback cb);

        boolean startDrag(Object item, StickerItem.ItemLayoutCallback cb, TouchState touchState);

        void bringToFront(Object item, TouchState touchState);

        void notifyTap(Object item, TouchState touchState);
    }

    /**
     * The pointers of one touch event in view coordinates. getX/getY give the single finger, or the
     * midpoint of the first two.
     */
    public static class TouchState extends TouchPoints {
        void update(MotionEvent event, int skipIndex) {
            read(event, skipIndex);
        }

        public void set(TouchState other) {
            copy(other);
        }

        public boolean isMultiTouch() {
            return count >= 2;
        }

        public float[] getPressures() {
            // Returns the inherited array itself rather than a copy.
            return pressures;
        }

        public int getPointCount() {
            return count;
        }
    }
}
