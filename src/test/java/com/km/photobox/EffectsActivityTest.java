/*
 * Drives EffectsActivity end to end under Robolectric. Each test writes a small PNG, starts the
 * activity with it as input plus a save path, then clicks strip items, panels or the save menu. It
 * then reads back the bitmap the EffectsView shows or the files written. Background AsyncTasks go
 * to a real thread pool whose pending counter lets settle wait until the pool and the main looper
 * are both quiet, so every click is followed by settle before pixels are read. The 4x4 source has
 * a distinct colour in every pixel, so remap can state each expected mirror or flip exactly.
 */
package com.km.photobox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.objects.EffectsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** EffectsActivity as StickerActivity starts it: "inputpath" (a real image file) and "savepath". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    /**
     * Side of every small test image; all pixel arrays here hold N*N colours in row-major order.
     */
    private static final int N = 4;

    /**
     * Raised when a task is handed over and lowered in a finally block, so a task that throws
     * still brings it back down.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private ExecutorService pool;
    private File dir;

    @Before
    public void setUp() {
        // AsyncTasks run on real background threads; pending counts the ones not yet done.
        pool = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            pending.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        // Input PNGs and most save paths live in this folder on the emulated external storage.
        dir = new File(Environment.getExternalStorageDirectory(), "effects-test");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts any task still running, so no pool threads outlive the test.
        pool.shutdownNow();
    }

    /** Every pixel differs: red grows with x, green with y. */
    private static int[] sourcePixels(int seed) {
        int[] p = new int[N * N];
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                // Red is 40, 100, 160, 220 along x and green the same down y, so all 16 pixels
                // differ. The seed lowers blue, so sourcePixels(30) differs from sourcePixels(0)
                // at every pixel while blue stays at 50 or above.
                p[y * N + x] = Color.rgb(40 + x * 60, 40 + y * 60, 200 - x * 40 - seed);
            }
        }
        return p;
    }

    private File writeImage(String name, int[] pixels) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(N, N, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, N, 0, 0, N, N);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so decoding the file gives back exactly the array that was written.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private Activity start(String input, String save) {
        Intent intent = new Intent();
        intent.putExtra("isFreeFlow", false);
        // A null input leaves the extra out entirely, which missingInputPathCancels relies on.
        if (input != null) {
            intent.putExtra("inputpath", input);
        }
        intent.putExtra("savepath", save);
        intent.setClass(RuntimeEnvironment.getApplication(), EffectsActivity.class);
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
    }

    /** Runs the main looper until no task is left in the background or on the UI thread. */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Capped at ten seconds. Idling the main looper can post new background work, so the loop
        // alternates idling and short sleeps until both sides are quiet. The assertion below fails
        // the test if the cap ran out with tasks still pending.
        long end = System.currentTimeMillis() + 10000;
        do {
            main.idle();
            Thread.sleep(5);
        } while ((pending.get() > 0 || !main.isIdle()) && System.currentTimeMillis() < end);
        // One more idle delivers results posted by a task that finished just as the loop ended.
        main.idle();
        assertEquals("tasks still running", 0, pending.get());
    }

    private static int[] pixels(Bitmap bmp) {
        // Every bitmap read here must exist and keep the N by N size of the source.
        assertNotNull(bmp);
        assertEquals(N, bmp.getWidth());
        assertEquals(N, bmp.getHeight());
        int[] p = new int[N * N];
        bmp.getPixels(p, 0, N, 0, 0, N, N);
        return p;
    }

    private static int[] shown(Activity a) {
        return pixels(((EffectsView) a.findViewById(R.id.sticker)).getBitmap());
    }

    private void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        settle();
    }

    /** out(x, y) = in(xs[x], ys[y]). */
    private static int[] remap(int[] in, int[] xs, int[] ys) {
        // ys picks the source row and xs the source column of each output pixel.
        int[] out = new int[N * N];
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                out[y * N + x] = in[ys[y] * N + xs[x]];
            }
        }
        return out;
    }

    private static final int[] SAME = {0, 1, 2, 3};
    private static final int[] REVERSED = {3, 2, 1, 0};

    @Test
    public void filterChangesPreviewAndEachFilterStartsFromTheOriginal() throws Exception {
        int[] src = sourcePixels(0);
        Activity a = start(writeImage("in.png", src).getAbsolutePath(), dir + "/out/out.png");
        // Before any click, the view shows the decoded file unchanged.
        assertArrayEquals(src, shown(a));

        // The filter strip is open at start: item 1001 is GrayScale.
        click(a, 1001);
        int[] gray = shown(a);
        assertFalse(Arrays.equals(src, gray));
        for (int c : gray) {
            assertEquals(Color.red(c), Color.green(c));
            assertEquals(Color.green(c), Color.blue(c));
        }
        assertTrue("the photo is still there", gray[0] != gray[N * N - 1]);

        // Retro (1000) and then GrayScale again: the filters do not stack and the original stays.
        click(a, 1000);
        assertFalse(Arrays.equals(gray, shown(a)));
        click(a, 1001);
        // Gray after Retro equals the first gray exactly, which holds only if each filter starts
        // from the untouched original.
        assertArrayEquals(gray, shown(a));

        // Blue, Green and Red (1002-1004) keep their own channel and halve the other two.
        for (int k = 0; k < 3; k++) {
            click(a, 1002 + k);
            int[] out = shown(a);
            for (int i = 0; i < N * N; i++) {
                for (int ch = 0; ch < 3; ch++) { // ch 0 blue, 1 green, 2 red
                    // Precedence makes this (src[i] >> 8*ch) & 0xFF. For example, under Blue
                    // (k=0), pixel 0's red of 40 must become 20 while its blue of 200 stays.
                    int in = src[i] >> 8 * ch & 0xFF;
                    assertEquals(ch == k ? in : in / 2, out[i] >> 8 * ch & 0xFF);
                }
            }
        }
    }

    @Test
    public void mirrorReflectsOneHalfOfTheOriginal() throws Exception {
        int[] src = sourcePixels(0);
        Activity a = start(writeImage("in.png", src).getAbsolutePath(), dir + "/out/out.png");

        click(a, R.id.imageViewMirrorEffect);
        click(a, 2000); // Left: the left half is kept and reflected onto the right
        // xs {0,1,1,0} keeps columns 0 and 1 and copies them, reversed, into columns 2 and 3.
        assertArrayEquals(remap(src, new int[]{0, 1, 1, 0}, SAME), shown(a));

        click(a, 2001); // Right, again from the original and not from the left mirror
        // Columns 2 and 3 are kept and reflected leftwards; had it started from the left mirror,
        // column 3 would hold the original column 0.
        assertArrayEquals(remap(src, new int[]{3, 2, 2, 3}, SAME), shown(a));

        click(a, 2002); // Top
        // The same pattern applied to rows keeps the top two rows and reflects them downwards.
        assertArrayEquals(remap(src, SAME, new int[]{0, 1, 1, 0}), shown(a));

        click(a, 2003); // Bottom
        assertArrayEquals(remap(src, SAME, new int[]{3, 2, 2, 3}), shown(a));
    }

    @Test
    public void flipTurnsTheOriginalOver() throws Exception {
        int[] src = sourcePixels(0);
        Activity a = start(writeImage("in.png", src).getAbsolutePath(), dir + "/out/out.png");

        click(a, R.id.imageViewFlip);
        click(a, R.id.flipHorizontal);
        // REVERSED on the columns alone turns the image left to right.
        assertArrayEquals(remap(src, REVERSED, SAME), shown(a));

        click(a, R.id.flipVertical); // from the original, not from the horizontal flip
        // Only the rows are reversed, so nothing of the earlier horizontal flip remains.
        assertArrayEquals(remap(src, SAME, REVERSED), shown(a));
    }

    @Test
    public void thePhotoStaysAboveTheOpenPanelInEveryMode() throws Exception {
        File f = new File(dir, "portrait.png");
        Screens.write(f, Color.MAGENTA, 180, 320);
        Activity a = start(f.getAbsolutePath(), dir + "/out/out.png");
        // Each panel is checked while open: the filter strip with item 1000, the mirror items 2000
        // to 2002 by their icon, and both flip buttons.
        assertBelowPhoto(a, a.findViewById(R.id.layoutCategoryPhotoFilter), a.findViewById(1000));
        click(a, R.id.imageViewMirrorEffect);
        for (int id = 2000; id < 2003; id++) {
            assertBelowPhoto(a, a.findViewById(R.id.layoutCategoryMirror), a.findViewById(id).findViewById(R.id.imageViewCategoryIcon));
        }
        click(a, R.id.imageViewFlip);
        assertBelowPhoto(a, a.findViewById(R.id.layoutFlipEffect), a.findViewById(R.id.flipHorizontal));
        assertBelowPhoto(a, a.findViewById(R.id.layoutFlipEffect), a.findViewById(R.id.flipVertical));
    }

    /** The photo ends at or above the panel's top, and the screen shows the button, as it is turned, where it lies. */
    private static void assertBelowPhoto(Activity a, View panel, View button) {
        View root = a.getWindow().getDecorView();
        int[] photo = new int[2], top = new int[2], at = new int[2];
        a.findViewById(R.id.sticker).getLocationInWindow(photo);
        panel.getLocationInWindow(top);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Window coordinates: the photo's bottom edge, its top plus its height, must not pass the
        // panel's top.
        assertTrue(photo[1] + a.findViewById(R.id.sticker).getHeight() <= top[1]);
        ((View) button.getParent()).getLocationInWindow(at);
        // getLeft and getTop are relative to the parent, so the parent's window location plus them
        // gives where the button's centre lands on the rendered screen.
        int x = button.getWidth() / 2, y = button.getHeight() / 2;
        Bitmap own = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(own);
        // Concatenating the button's own matrix draws it with its rotation or scale, so its centre
        // pixel can be compared with what the screen shows.
        canvas.concat(button.getMatrix());
        button.draw(canvas);
        Screens.assertNear(own.getPixel(x, y), Screens.render(root).getPixel(at[0] + button.getLeft() + x, at[1] + button.getTop() + y));
    }

    @Test
    public void saveWritesShownImageAndOriginalOncePerFolder() throws Exception {
        int[] src = sourcePixels(0);
        // The save folder lies under CollageLayouts.cacheDir, and image_original.png is expected
        // beside the saved file.
        File folder = new File(CollageLayouts.cacheDir + "Edit_1");
        String savePath = new File(folder, "1.png").getAbsolutePath();
        Activity a = start(writeImage("in.png", src).getAbsolutePath(), savePath);

        click(a, 1001);
        int[] edited = shown(a);
        // settle waits for the save work to finish before the result and files are read.
        shadowOf(a).clickMenuItem(R.id.action_save);
        settle();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertArrayEquals(edited, pixels(BitmapFactory.decodeFile(savePath)));
        File original = new File(folder, "image_original.png");
        assertArrayEquals(src, pixels(BitmapFactory.decodeFile(original.getPath())));

        // A second edit saved in the same folder keeps the first original.
        String savePath2 = new File(folder, "2.png").getAbsolutePath();
        // A second activity with a different source (seed 30) saves into the same folder.
        Activity b = start(writeImage("in2.png", sourcePixels(30)).getAbsolutePath(), savePath2);
        shadowOf(b).clickMenuItem(R.id.action_save);
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertArrayEquals(sourcePixels(30), pixels(BitmapFactory.decodeFile(savePath2)));
        // The original still holds the first source, so an existing image_original.png is not
        // overwritten.
        assertArrayEquals(src, pixels(BitmapFactory.decodeFile(original.getPath())));

        // A file that cannot be written, here for want of its folder, is not reported as saved.
        Activity c = start(writeImage("in3.png", src).getAbsolutePath(), dir + "/none/none/3.png");
        shadowOf(c).clickMenuItem(R.id.action_save);
        settle();
        assertTrue(c.isFinishing());
        // It still finishes, but reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    @Test
    public void largeInputIsSubsampledButNotBelowHalfTheScreen() throws Exception {
        // A large uniform image: only the decoded size matters here, not its colour.
        Bitmap big = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.BLUE);
        File f = new File(dir, "big.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity a = start(f.getAbsolutePath(), dir + "/out/out.png");
        Point screen = new Point();
        a.getWindowManager().getDefaultDisplay().getSize(screen);
        Bitmap shownBitmap = ((EffectsView) a.findViewById(R.id.sticker)).getBitmap();
        int w = shownBitmap.getWidth(), h = shownBitmap.getHeight();
        assertTrue(w + "x" + h, w < 1000 && w >= screen.x / 2 && h >= screen.y / 2);
        // Halving once more would take a side below half the screen, so the image was shrunk no
        // further than needed.
        assertTrue("no larger than needed", w / 2 < screen.x / 2 || h / 2 < screen.y / 2);
    }

    @Test
    public void missingInputPathCancels() throws Exception {
        // With no inputpath extra, the activity must finish with RESULT_CANCELED; settle lets any
        // posted work run first.
        Activity a = start(null, dir + "/out/out.png");
        settle();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
