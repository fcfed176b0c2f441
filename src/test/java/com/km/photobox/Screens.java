/*
 * Stateless helpers shared by the editor tests. They render a view into an ARGB bitmap, compare
 * colours with a small per-channel tolerance, count and sample pixels, and test whether a point
 * lies inside a path. They also write one-colour PNGs to external storage and build multi-pointer
 * touch events. near underlies assertNear, nearAny and count; image delegates to write;
 * cutLeftHalf uses event to draw an outline on the cut-paste screen. Since nothing is stored
 * between calls, they can be used in any order.
 */
package com.km.photobox;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpastelib.CutPasteLibActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** Pictures, pixels and touches shared by the editor tests. */
public final class Screens {

    private Screens() {
    }

    public static Bitmap render(View v) {
        // The view must already be laid out: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Channels within 3: filtered, anti-aliased and blended drawing rounds differently on other CPUs. */
    public static boolean near(int a, int b) {
        // s takes the values 0, 8, 16 and 24, checking the blue, green, red and alpha bytes in
        // turn. For example, 0xFFDC1414 and 0xFFDE1414 differ by 2 in red only, so they count as
        // near.
        for (int s = 0; s < 32; s += 8) {
            if (Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)) > 3) {
                return false;
            }
        }
        return true;
    }

    public static void assertNear(int expected, int actual) {
        // On failure, the message shows both colours in hex.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual));
    }

    public static boolean nearAny(Set<Integer> colors, int c) {
        // Returns false for an empty set; otherwise true as soon as any one colour is within
        // tolerance.
        for (int k : colors) {
            if (near(k, c)) {
                return true;
            }
        }
        return false;
    }

    public static int luma(int c) {
        // An unweighted sum of the three channels, from 0 to 765; alpha is ignored.
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    /** The pixels of column x that differ between the two pictures. */
    public static int rowsChanged(Bitmap a, Bitmap b, int x) {
        // Compares pixels exactly, without the near tolerance. The height comes from a, so b must
        // be at least as tall. A 15 px horizontal stroke crossing column x gives about 15.
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
        }
        return n;
    }

    public static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads all pixels in one bulk call, then counts those within tolerance of color.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels) {
            n += near(p, color) ? 1 : 0;
        }
        return n;
    }

    public static boolean contains(Path path, float x, float y) {
        RectF rf = new RectF();
        path.computeBounds(rf, true);
        Region region = new Region();
        // Region.setPath needs a clip region, so the path's own bounds, truncated to ints, are
        // used as the clip.
        region.setPath(path, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
        // The point's coordinates are truncated to ints, so it is tested at the whole pixel that
        // holds it.
        return region.contains((int) x, (int) y);
    }

    public static File image(String name, int color) {
        // Default size: 120 x 90, a landscape picture.
        return image(name, color, 120, 90);
    }

    /** A one-colour PNG in the pictures folder of external storage. */
    public static File image(String name, int color, int w, int h) {
        File dir = new File(Environment.getExternalStorageDirectory(), "pictures");
        // mkdirs is allowed to fail when the folder already exists. A repeated name overwrites the
        // earlier file, so tests may call image again to get the same path back.
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            write(file, color, w, h);
        } catch (Exception e) {
            // Checked exceptions are wrapped, so callers need not declare them.
            throw new RuntimeException(e);
        }
        return file;
    }

    public static void write(File file, int color, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so every pixel of the saved file keeps the exact colour.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    public static Set<Integer> textureColors(Bitmap texture) {
        Set<Integer> colors = new HashSet<Integer>();
        // Only the top-left corner of the tile, at most 64 x 64, is sampled. Callers then match
        // rendered pixels against these colours with nearAny.
        for (int y = 0; y < Math.min(64, texture.getHeight()); y++) {
            for (int x = 0; x < Math.min(64, texture.getWidth()); x++) {
                colors.add(texture.getPixel(x, y));
            }
        }
        return colors;
    }

    /** Runs the cut-paste screen of an editor's request, outlines the left half of its photo and presses done. */
    public static CutPasteLibActivity cutLeftHalf(Intent request) {
        CutPasteLibActivity cut = Robolectric.buildActivity(CutPasteLibActivity.class, request).setup().get();
        View v = cut.findViewById(android.R.id.primary);
        // w is half the width and h is the bottom row.
        float w = v.getWidth() / 2f, h = v.getHeight() - 1;
        long down = SystemClock.uptimeMillis();
        // The finger goes from (1, 1) to (w, 1), down to (w, h), and lifts at (1, h), outlining
        // the left half of the view. All four events share one down time, so they form a single
        // gesture.
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, 1));
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, w, 1));
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, w, h));
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, h));
        cut.findViewById(android.R.id.button1).performClick();
        return cut;
    }

    /** A touch event with one pointer per (x, y) pair. */
    public static MotionEvent event(long down, int action, float... xy) {
        // Each pointer takes two values; with an odd count, the last value is dropped by the
        // integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so the pointer-index bits in a caller's action line
            // up with these ids.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // All events of a gesture share the caller's down time, while the event time is now. Meta
        // state, button state, device, edge flags, source and flags are all 0, and the precision
        // is 1.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
