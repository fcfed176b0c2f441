package com.km.photobox.collage;

import android.view.MotionEvent;

import com.km.photobox.objects.BitmapSticker.TransformCallback;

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
    public static class TouchInfo {
        private static final int MAX_POINTERS = 10;
        private float[] xs = new float[MAX_POINTERS];
        private float[] ys = new float[MAX_POINTERS];
        private float[] radii = new float[MAX_POINTERS];
        private int count;

        public TouchInfo() {
        }

        /**
         * Takes the pointers of event, leaving out the one at skipIndex (-1 keeps all).
         */
        void set(MotionEvent event, int skipIndex) {
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX_POINTERS; i++) {
                if (i == skipIndex) {
                    continue;
                }
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                radii[count] = event.getSize(i);
                count++;
            }
        }

        public void update(TouchInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.radii, 0, radii, 0, MAX_POINTERS);
            count = other.count;
        }

        public float getX() {
            return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getRadii() {
            return radii;
        }

        public int getCount() {
            return count;
        }

        public boolean isValid() {
            return count > 0;
        }

        float span() {
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        float angle() {
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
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
            listener.moveItem(item, info);
            anchor();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            info.set(event, -1);
            moved = true;
            anchor();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            info.set(event, event.getActionIndex());
            anchor();
            break;
        case MotionEvent.ACTION_MOVE:
            info.set(event, -1);
            if (Math.hypot(info.getX() - downX, info.getY() - downY) > TAP_SLOP) {
                moved = true;
            }
            if (item != null) {
                float scale = 1;
                float turn = 0;
                if (info.getCount() > 1 && startSpan > 0) {
                    scale = info.span() / startSpan;
                    turn = info.angle() - startAngle;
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
                TouchInfo tap = new TouchInfo();
                tap.update(info);
                listener.notifyTouchEnd(item, tap);
            }
            item = null;
            break;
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
        if (item == null) {
            return;
        }
        listener.reportItemBounds(item, start);
        startX = info.getX();
        startY = info.getY();
        if (info.getCount() > 1) {
            startSpan = info.span();
            startAngle = info.angle();
        }
    }
}
