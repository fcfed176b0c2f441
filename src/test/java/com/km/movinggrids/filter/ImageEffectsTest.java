/*
 * Checks the image effects on bitmaps drawn natively under Robolectric. A small gradient is built
 * by picture and bitmap and read back through FilterUtil.toPixelArray, and each test compares
 * pixels with values worked out by hand. The first test runs every catalogue effect through
 * FilterImageLoader and needs all outputs to differ. The second checks the named ImageEffects one
 * by one. The last two trace convolution on tiny grids whose weighted sums can be added up on
 * paper.
 */
package com.km.movinggrids.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.movinggrids.filter.EffectCatalog.Effect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEffectsTest {

    /** An opaque 8x6 picture: red rises to the right, green downwards, blue along the diagonal. */
    private static Bitmap picture() {
        // Red runs 30..226 along x, green 20..220 down y, and blue 200 down to 32 where x+y is 12.
        // Every value stays inside 0..255, and no two pixels are equal.
        int w = 8, h = 6;
        int[] p = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                p[y * w + x] = Color.rgb(30 + x * 28, 20 + y * 40, 200 - (x + y) * 14);
        return bitmap(p, w, h);
    }

    /**
     * setPixels uses w as the row stride, so p must hold at least w*h colours in row-major order.
     */
    private static Bitmap bitmap(int[] p, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(p, 0, w, 0, 0, w, h);
        return b;
    }

    private static int[] pixels(Bitmap b) {
        return FilterUtil.toPixelArray(b);
    }

    /** Distinct values of one channel (shift 16 red, 8 green, 0 blue). */
    private static Set<Integer> levels(int[] p, int shift) {
        // The set's size is the number of distinct levels; pixel 9, rgb(58, 60, 172), adds 60 for
        // shift 8.
        Set<Integer> s = new HashSet<>();
        for (int c : p)
            s.add((c >> shift) & 0xFF);
        return s;
    }

    @Test
    public void everyEffectOfTheStripGivesItsOwnNewBitmapOfTheInputSize() {
        FilterImageLoader loader = new FilterImageLoader(RuntimeEnvironment.getApplication(), 0, 100, 100);
        Bitmap src = picture();
        // Copied before any effect runs, so the last check can show that no effect wrote into src.
        int[] before = pixels(src);
        loader.setSource(src);

        // Keyed by the full pixel dump, so put returns the earlier effect with identical output,
        // and any two effects that look the same fail the loop.
        Map<String, Effect> seen = new HashMap<>();
        for (Effect e : EffectCatalog.effects) {
            Bitmap out = loader.applyFilter(e, null);
            assertNotNull(e.name(), out);
            assertEquals(e.name(), 8, out.getWidth());
            assertEquals(e.name(), 6, out.getHeight());
            // Only Original may hand back the source bitmap itself; every other effect must build
            // a new one.
            if (e != Effect.Original)
                assertNotSame(e.name(), src, out);
            Effect same = seen.put(Arrays.toString(pixels(out)), e);
            assertTrue(e + " looks like " + same, same == null);
        }
        // 68 distinct keys means 68 effects ran and no two of them coincided.
        assertEquals(68, seen.size());
        assertArrayEquals("the source is left as it was", before, pixels(src));
        // The same call twice gives the same look.
        assertArrayEquals(pixels(ImageEffects.dxEffect23(src)), pixels(ImageEffects.dxEffect23(src)));
    }

    @Test
    public void namedEffectsDoWhatTheirNamesSay() {
        Bitmap src = picture();
        int[] in = pixels(src);

        for (int c : pixels(ImageEffects.gray(src)))
            assertTrue(Integer.toHexString(c), Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        // Saturation -100 must leave red and blue within 1 of each other, which allows for
        // rounding.
        for (int c : pixels(ImageEffects.saturate(src, -100)))
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.blue(c)) <= 1);
        for (int c : pixels(ImageEffects.sepia(src)))
            assertTrue(Integer.toHexString(c), Color.red(c) >= Color.green(c) && Color.green(c) >= Color.blue(c));

        // Pixel 9 is x=1, y=1, so rgb(58, 60, 172); its inversion must be rgb(197, 195, 83) at
        // full alpha.
        int[] inverted = pixels(ImageEffects.invert(src));
        assertEquals(0xFF000000 | (255 - Color.red(in[9])) << 16 | (255 - Color.green(in[9])) << 8
                | (255 - Color.blue(in[9])), inverted[9]);
        assertArrayEquals(in, pixels(ImageEffects.invert(ImageEffects.invert(src))));

        // For each level count, each channel may take at most n values, and red must still reach
        // both 0 and 255.
        for (int n : new int[] {8, 3}) {
            int[] poster = pixels(ImageEffects.posterize(src, n));
            for (int shift = 0; shift <= 16; shift += 8)
                assertTrue(n + " levels: " + levels(poster, shift), levels(poster, shift).size() <= n);
            assertTrue(levels(poster, 16).contains(0) && levels(poster, 16).contains(255));
        }

        // Offsets are exact and clamped; the alpha is kept.
        int[] shifted = pixels(ImageEffects.shiftColors(src, 28, -30, 100));
        int[] brighter = pixels(ImageEffects.brighten(src, 30));
        // Pixel 7 has red 226, so +28 clamps at 255; pixel 0 has green 20, so -30 clamps at 0, and
        // its blue of 200 plus 100 clamps at 255.
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            assertEquals(Color.argb(255, Math.min(255, Color.red(c) + 28), Math.max(0, Color.green(c) - 30),
                    Math.min(255, Color.blue(c) + 100)), shifted[i]);
            // brighten is checked on green alone: 30 is added and clamped at 255.
            assertEquals(Math.min(255, Color.green(c) + 30), Color.green(brighter[i]));
        }

        // adjust stretches the darkest..brightest value (20..226) over 0..255.
        int[] adjusted = pixels(ImageEffects.adjust(src));
        // lo and hi span all three channels of every pixel, so the stretch only has to reach 0 and
        // 255 somewhere, not in each channel.
        int lo = 255, hi = 0;
        for (int c : adjusted) {
            lo = Math.min(lo, Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))));
            hi = Math.max(hi, Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))));
        }
        assertEquals(0, lo);
        assertEquals(255, hi);

        // Every pixel must come out with alpha 155, whatever its colour.
        for (int c : pixels(ImageEffects.alpha(src, 10)))
            assertEquals(155, Color.alpha(c));

        // Hue turns round the 360-degree circle both ways: red less 60 is magenta, red plus 400 is 40.
        assertEquals(Color.rgb(255, 0, 255), new HsbAdjustFilter(-60, 0, 0).filterPixel(0, 0, Color.RED));
        // 400 wraps to 40 degrees, two thirds of the way from red to yellow, so green is 255*40/60
        // = 170.
        assertEquals(Color.rgb(255, 170, 0), new HsbAdjustFilter(400, 0, 0).filterPixel(0, 0, Color.RED));

        // Gamma 1.5 and exposure lift the mid-tones; contrast spreads them; boostRed raises red only.
        int mid = in[3 * 8 + 3];
        assertTrue(Color.green(pixels(ImageEffects.gamma(src, 15))[27]) > Color.green(mid));
        assertTrue(Color.green(pixels(ImageEffects.expose(src, 10))[27]) > Color.green(mid));
        int[] contrasted = pixels(ImageEffects.contrast(src, 70));
        // Pixel 0 has red 30 and pixel 7 has red 226, so contrast must push the first down and the
        // second up.
        assertTrue(Color.red(contrasted[0]) < Color.red(in[0]) && Color.red(contrasted[7]) > Color.red(in[7]));
        int boosted = pixels(ImageEffects.boostRed(src))[27];
        assertTrue(Color.red(boosted) > Color.red(mid));
        // Masking with 0xFFFF compares only green and blue, which boostRed must leave as they
        // were.
        assertEquals(mid & 0xFFFF, boosted & 0xFFFF);
    }

    @Test
    public void blurAndSharpenConvolveWithTheirKernels() {
        // A flat 5x5 grey field with one brighter centre at index 12 lets each kernel's output be
        // traced by hand.
        int g = Color.rgb(100, 100, 100);
        int[] flat = new int[25];
        Arrays.fill(flat, g);
        flat[12] = Color.rgb(200, 200, 200);
        Bitmap spot = bitmap(flat, 5, 5);
        int[] sharp = pixels(ImageEffects.sharpen(spot));
        // These fit a centre weight of 5 with arms of -1. At the centre 5*200 - 4*100 = 600 clamps
        // to 255. At index 7, just above, 5*100 - (3*100 + 200) = 0.
        assertEquals(Color.rgb(255, 255, 255), sharp[12]);
        assertEquals(Color.rgb(0, 0, 0), sharp[7]);
        int[] soft = pixels(ImageEffects.blur(spot, 1));
        // The 120 values fit a five-pixel cross average: (4*100 + 200)/5 = 120 at the centre and
        // at its right neighbour 13.
        assertEquals(Color.rgb(120, 120, 120), soft[12]);
        assertEquals(Color.rgb(120, 120, 120), soft[13]);
        // Diagonal index 6 has no arm reaching the spot, so it stays at the plain grey.
        assertEquals(g, soft[6]);
    }

    @Test
    public void convolveWeighsTheRowsOfTheKernel() {
        // A different pixel in every place; the kernel takes twice the pixel above less the one below.
        int[] p = new int[9];
        // A base ramp fills the grid; the pixels above and below the centre are then replaced with
        // hand-picked colours.
        for (int i = 0; i < 9; i++)
            p[i] = Color.rgb(i * 10, i * 5, i * 3);
        p[1] = Color.rgb(100, 90, 80);
        p[7] = Color.rgb(60, 30, 100);
        float[][] kernel = {{0, 2, 0}, {0, 0, 0}, {0, -1, 0}};
        int[] out = pixels(FilterUtil.convolve(bitmap(p, 3, 3), kernel));
        // The centre takes 2*p[1] - p[7]: red 200-60 = 140, green 180-30 = 150, blue 160-100 = 60.
        assertEquals(Color.rgb(140, 150, 60), out[4]);
        assertEquals("the border stays transparent", 0, out[0]);
    }
}
