/*
 * Builds the photo filters for the strip, one public static method per effect. Most effects hand
 * one or more PixelFilter steps to run. run pulls the pixels out once, feeds the array through the
 * steps in the order given, and writes the last array into a fresh ARGB_8888 bitmap. The steps
 * come from small factories: per-pixel operations, tone curves, per-channel lookup tables, HSB and
 * contrast filters, auto levels and a vignette. Kernel effects go through FilterUtil.convolve
 * instead. Some presets feed the bitmap returned by another effect into run, which creates an
 * intermediate bitmap.
 */
package com.km.movinggrids.filter;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * The photo effects of the filter strip. Every method returns a new ARGB_8888 bitmap of the input's
 * size and leaves the input as it is. The filters are made per call, so two threads may run effects
 * at once.
 */
public class ImageEffects {

	private interface Op { int map(int argb); }

	/**
	 * A tone curve handed to TableFilter; the lambdas below treat v as a fraction where 1 is full
	 * intensity.
	 */
	private interface Curve { float at(float v); }

	/**
	 * All six kernels sum to 1, so an area of one flat colour keeps its value and only edges and
	 * detail change.
	 */
	private static final float[][] SHARPEN = {{0, -1, 0}, {-1, 5, -1}, {0, -1, 0}};
	private static final float[][] SHARPEN_STRONG = {{-1, -1, -1}, {-1, 9, -1}, {-1, -1, -1}};
	private static final float[][] SOFTEN = {{0, .2f, 0}, {.2f, .2f, .2f}, {0, .2f, 0}};
	private static final float[][] EMBOSS = {{-2, -1, 0}, {-1, 1, 1}, {0, 1, 2}};
	private static final float[][] MOTION_H = {{0, 0, 0}, {1 / 3f, 1 / 3f, 1 / 3f}, {0, 0, 0}};
	private static final float[][] MOTION_V = {{0, 1 / 3f, 0}, {0, 1 / 3f, 0}, {0, 1 / 3f, 0}};

	// Shared plumbing: pixels in, the filters in turn, a new bitmap out.
	private static Bitmap run(Bitmap src, PixelFilter... steps) {
		// A step may return a new array, so pixels is reassigned each time; only the last array is
		// written out, with the width as the stride.
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = FilterUtil.toPixelArray(src);
		for (PixelFilter f : steps)
			pixels = f.filterPixels(pixels, w, h);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	private static Bitmap convolve(Bitmap src, float[][] kernel, int passes) {
		Bitmap out = FilterUtil.convolve(src, kernel);
		// The first pass sits outside the loop, so a passes value of 0 or 1 gives one pass, and 3
		// gives three, each run on the previous result.
		for (int i = 1; i < passes; i++)
			out = FilterUtil.convolve(out, kernel);
		return out;
	}

	// Building blocks, a new instance on every call.
	private static PixelFilter op(final Op op) {
		return new PixelFilter() {
			@Override
			public int filterPixel(int x, int y, int rgb) {
				return op.map(rgb);
			}
		};
	}

	private static PixelFilter curve(final Curve c) {
		return new TableFilter() {
			@Override
			protected float curve(float v) {
				return c.at(v);
			}
		};
	}

	/**
	 * buildTables is overridden to install the given arrays as they are, without computing them
	 * from curve; allTables passes one array for all three channels.
	 */
	private static PixelFilter tables(final int[] r, final int[] g, final int[] b) {
		return new TableFilter() {
			@Override
			protected void buildTables() {
				tablesBuilt = true;
				redTable = r;
				greenTable = g;
				blueTable = b;
			}
		};
	}

	/**
	 * The hue shift is always 0 here; for example, saturate(src, -100) passes a saturation of -1.
	 */
	private static PixelFilter hsb(float saturation, float brightness) {
		return new HsbAdjustFilter(0, saturation, brightness);
	}

	private static PixelFilter contrastOf(float brightness, float contrast) {
		ContrastFilter f = new ContrastFilter();
		f.setBrightness(brightness);
		f.setContrast(contrast);
		return f;
	}

	/** Stretches the darkest..brightest value of the image over 0..255. */
	private static PixelFilter autoLevels() {
		return new PixelFilter() {
			@Override
			public int[] filterPixels(int[] pixels, int w, int h) {
				// Only this method does work: it gathers HistogramStats over the whole image and
				// sets the levels input range from entry 3 of minValues and maxValues, divided by
				// 255 to give fractions. It then runs LevelsFilter on a copy, so the array passed
				// in is left untouched; filterPixel returns pixels unchanged.
				HistogramStats stats = new HistogramStats(pixels, w, h, 0, w);
				LevelsFilter levels = new LevelsFilter();
				levels.setInputLow(stats.minValues[3] / 255f);
				levels.setInputHigh(stats.maxValues[3] / 255f);
				return levels.apply(pixels.clone(), w, h);
			}

			@Override
			public int filterPixel(int x, int y, int rgb) {
				return rgb;
			}
		};
	}

	/** Blends the pixels toward color the farther they lie from the centre, up to strength at the corners. */
	private static PixelFilter vignette(final float strength, final int color) {
		return new PixelFilter() {
			// cx and cy are set in setDimensions, so they match the image this filter is running
			// on.
			float cx, cy;

			@Override
			public void setDimensions(int width, int height) {
				super.setDimensions(width, height);
				cx = width / 2f;
				cy = height / 2f;
			}

			@Override
			public int filterPixel(int x, int y, int rgb) {
				// The offsets are normalised so that each edge midpoint is 1 from the centre, and
				// the root of half their squared sum is 1 at a corner. Subtracting 0.4 and
				// dividing by 0.6 leaves the inner region untouched. An edge midpoint gives (0.707
				// - 0.4) / 0.6 = 0.51, which squares to 0.26 times strength; a corner gets the
				// full strength.
				float dx = (x - cx) / cx, dy = (y - cy) / cy;
				float d = Math.max(0, (float) Math.sqrt((dx * dx + dy * dy) / 2) - 0.4f) / 0.6f;
				// The target colour takes the pixel's own alpha, so only RGB moves; a color of 0
				// darkens toward black.
				return FilterUtil.interpolateArgb(strength * d * d, rgb, (rgb & 0xFF000000) | (color & 0xFFFFFF));
			}
		};
	}

	/**
	 * Alpha is copied from alphaFrom; the channels go through clampByte, so callers may pass
	 * values above 255, as redScale does with i * 3 / 2.
	 */
	private static int argb(int alphaFrom, int r, int g, int b) {
		return (alphaFrom & 0xFF000000) | FilterUtil.clampByte(r) << 16 | FilterUtil.clampByte(g) << 8 | FilterUtil.clampByte(b);
	}

	private static int grayOf(int rgb) {
		int i = FilterUtil.intensity(rgb);
		return argb(rgb, i, i, i);
	}

	private static int sepiaOf(int rgb) {
		// The weights of each output channel add up to 1.351, 1.203 and 0.937, so white gives 344,
		// 306 and 238 before clampByte.
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		return argb(rgb, (int) (.393f * r + .769f * g + .189f * b), (int) (.349f * r + .686f * g + .168f * b),
				(int) (.272f * r + .534f * g + .131f * b));
	}

	// Tables for TableFilter channels, values in 0..255.
	private static int[] identity() {
		return offset(0);
	}

	/**
	 * Each entry is i + d passed through clampByte; offset(-10) gives -5 for entry 5 before
	 * clamping, and offset(0) is the identity table.
	 */
	private static int[] offset(int d) {
		int[] t = new int[256];
		for (int i = 0; i < 256; i++)
			t[i] = FilterUtil.clampByte(i + d);
		return t;
	}

	/** Maps 0..255 linearly onto lo..hi (a fade or tint of one channel). */
	private static int[] line(int lo, int hi) {
		int[] t = new int[256];
		for (int i = 0; i < 256; i++)
			t[i] = FilterUtil.clampByte(lo + (hi - lo) * i / 255);
		return t;
	}

	/** A tone curve from (0,0) to (255,255) with two control points. */
	private static int[] bezier(float x1, float y1, float x2, float y2) {
		// CubicCurve receives the points from the white end back to the black end. Only the first
		// 256 entries of its table are kept, and the last is set to 255 so that white always maps
		// to white.
		int[] lut = new CubicCurve(new PointF(255, 255), new PointF(x2, y2), new PointF(x1, y1), new PointF(0, 0))
				.toLookupTable();
		int[] t = new int[256];
		System.arraycopy(lut, 0, t, 0, 256);
		t[255] = 255;
		return t;
	}

	private static int[] sCurve() {
		return bezier(70, 30, 185, 225);
	}

	private static PixelFilter allTables(int[] t) {
		return tables(t, t, t);
	}

	// Named effects.
	public static Bitmap sepia(Bitmap src) {
		return run(src, op(ImageEffects::sepiaOf));
	}

	/** Changes the saturation by percent (-100 gives gray). */
	public static Bitmap saturate(Bitmap src, int percent) {
		return run(src, hsb(percent / 100f, 0));
	}

	/** Raises the contrast by percent around mid-gray. */
	public static Bitmap contrast(Bitmap src, int percent) {
		return run(src, contrastOf(1, 1 + percent / 100f));
	}

	public static Bitmap sharpen(Bitmap src) {
		return convolve(src, SHARPEN, 1);
	}

	/** Runs a 3x3 smoothing kernel the given number of passes. */
	public static Bitmap blur(Bitmap src, int passes) {
		return convolve(src, SOFTEN, passes);
	}

	/** Gamma in tenths: 15 is 1.5, which lightens the mid-tones. */
	public static Bitmap gamma(Bitmap src, int tenths) {
		// Each value is raised to 1 / g: with tenths 15, v = 0.5 becomes 0.5^0.667 = 0.63.
		final double g = tenths / 10.0;
		return run(src, curve(v -> (float) Math.pow(v, 1 / g)));
	}

	/** Quantises each channel to the given number of levels. */
	public static Bitmap posterize(Bitmap src, final int levels) {
		// With levels 4, v = 0.3 gives (int) 1.2 = 1 and so 1/3, while v = 1 gives 4, which is
		// capped at 3 and so maps to 1; the cap keeps full intensity on the top level.
		return run(src, curve(v -> Math.min(levels - 1, (int) (v * levels)) / (float) (levels - 1)));
	}

	public static Bitmap invert(Bitmap src) {
		// XOR with 0xFFFFFF flips the three colour bytes and keeps alpha: 0xFF102030 becomes
		// 0xFFEFDFCF.
		return run(src, op(rgb -> rgb ^ 0xFFFFFF));
	}

	/** Lowers the opacity by steps of 10 out of 255. */
	public static Bitmap alpha(Bitmap src, final int steps) {
		// The unsigned shift reads alpha as 0..255; steps 3 subtracts 30, so 255 becomes 225, and
		// the colour bytes are kept.
		return run(src, op(rgb -> FilterUtil.clampByte((rgb >>> 24) - steps * 10) << 24 | (rgb & 0xFFFFFF)));
	}

	public static Bitmap brighten(Bitmap src, int amount) {
		return shiftColors(src, amount, amount, amount);
	}

	public static Bitmap boostRed(Bitmap src) {
		return run(src, tables(bezier(60, 110, 170, 235), identity(), identity()));
	}

	/** Auto levels. */
	public static Bitmap adjust(Bitmap src) {
		return run(src, autoLevels());
	}

	/** Adds an offset to each channel. */
	public static Bitmap shiftColors(Bitmap src, int r, int g, int b) {
		return run(src, tables(offset(r), offset(g), offset(b)));
	}

	/** Exposure curve 1 - e^(-v k) with k = tenths / 10, scaled so that white stays white. */
	public static Bitmap expose(Bitmap src, int tenths) {
		final float e = tenths / 10f;
		// The divisor is the curve's value at v = 1, so white stays 1. With tenths 15, v = 0.5
		// gives 0.528 / 0.777 = 0.68.
		return run(src, curve(v -> (float) ((1 - Math.exp(-v * e)) / (1 - Math.exp(-e)))));
	}

	public static Bitmap lomo(Bitmap src) {
		return run(src, allTables(sCurve()), hsb(0.2f, 0), vignette(0.9f, 0));
	}

	public static Bitmap earlyBird(Bitmap src) {
		return run(src, hsb(-0.25f, 0), tables(line(40, 255), line(25, 230), line(10, 180)), vignette(0.5f, 0x3A2410));
	}

	public static Bitmap earlyBird2(Bitmap src) {
		return run(src, tables(bezier(60, 90, 180, 230), line(30, 225), line(30, 170)), vignette(0.35f, 0x2A1A0A));
	}

	public static Bitmap anna1(Bitmap src) {
		return run(src, tables(line(20, 235), bezier(70, 80, 190, 220), line(45, 235)), hsb(-0.1f, 0));
	}

	public static Bitmap anna2(Bitmap src) {
		return run(src, tables(bezier(50, 80, 160, 240), line(10, 240), line(30, 215)), contrastOf(1, 1.1f));
	}

	public static Bitmap sepia2(Bitmap src) {
		return run(src, hsb(-1, 0), tables(line(30, 255), line(15, 230), line(0, 185)));
	}

	public static Bitmap bluegreen(Bitmap src) {
		return run(src, tables(line(0, 200), offset(15), offset(25)));
	}

	public static Bitmap pop1(Bitmap src) {
		return run(src, hsb(0.3f, 0), contrastOf(1, 1.3f));
	}

	public static Bitmap pop2(Bitmap src) {
		return run(src, hsb(0.5f, 0.05f), allTables(sCurve()));
	}

	public static Bitmap redScale(Bitmap src) {
		return run(src, op(rgb -> {
			int i = FilterUtil.intensity(rgb);
			return argb(rgb, i * 3 / 2, i * 3 / 5, i / 5);
		}));
	}

	public static Bitmap gray(Bitmap src) {
		return run(src, op(ImageEffects::grayOf));
	}

	public static Bitmap toster(Bitmap src) {
		return run(src, tables(bezier(50, 90, 170, 250), bezier(70, 60, 190, 215), line(20, 190)), contrastOf(1, 1.15f),
				vignette(0.8f, 0x5A2008));
	}

	// Presets.
	public static Bitmap dxEffect1(Bitmap src) {
		return shiftColors(src, -10, 0, 25);
	}

	public static Bitmap dxEffect2(Bitmap src) {
		return run(src, tables(line(30, 255), line(20, 240), line(10, 200)));
	}

	public static Bitmap dxEffect3(Bitmap src) {
		return run(src, op(ImageEffects::grayOf), contrastOf(1, 1.6f));
	}

	public static Bitmap dxEffect4(Bitmap src) {
		return convolve(src, EMBOSS, 1);
	}

	public static Bitmap dxEffect5(Bitmap src) {
		return run(src, hsb(-0.3f, 0), tables(line(40, 240), line(30, 230), line(20, 200)), vignette(0.5f, 0));
	}

	public static Bitmap dxEffect6(Bitmap src) {
		return run(src, tables(sCurve(), bezier(60, 80, 180, 240), line(40, 200)));
	}

	public static Bitmap dxEffect7(Bitmap src) {
		return run(src, hsb(0.4f, 0));
	}

	public static Bitmap dxEffect8(Bitmap src) {
		return run(src, contrastOf(0.85f, 1.2f), hsb(-0.2f, 0));
	}

	public static Bitmap dxEffect9(Bitmap src) {
		return run(src, contrastOf(1.15f, 0.9f), hsb(-0.1f, 0));
	}

	public static Bitmap dxEffect10(Bitmap src) {
		return run(src, tables(offset(-10), offset(20), offset(-10)), contrastOf(1, 1.1f));
	}

	public static Bitmap dxEffect11(Bitmap src) {
		return shiftColors(src, 20, -15, 25);
	}

	public static Bitmap dxEffect12(Bitmap src) {
		return run(src, tables(line(30, 255), line(0, 220), line(30, 255)));
	}

	public static Bitmap dxEffect13(Bitmap src) {
		return run(convolve(src, MOTION_H, 2), contrastOf(1, 1.1f));
	}

	public static Bitmap dxEffect14(Bitmap src) {
		return run(convolve(src, SHARPEN_STRONG, 1), hsb(0.2f, 0));
	}

	public static Bitmap dxEffect15(Bitmap src) {
		return run(convolve(src, EMBOSS, 1), op(ImageEffects::grayOf));
	}

	public static Bitmap dxEffect16(Bitmap src) {
		return run(posterize(src, 4), hsb(0.3f, 0));
	}

	public static Bitmap dxEffect17(Bitmap src) {
		// After gray, v below 1/3 goes to 0, v below 2/3 goes to 0.5, and the rest goes to 1,
		// which leaves three gray levels.
		return run(gray(src), curve(v -> Math.min(2, (int) (v * 3)) / 2f));
	}

	public static Bitmap dxEffect18(Bitmap src) {
		// Values from 0.5 up are folded down to 1 - v, so 0.8 becomes 0.2, before brightness 1.4
		// and contrast 1.2 are applied.
		return run(src, curve(v -> v < 0.5f ? v : 1 - v), contrastOf(1.4f, 1.2f));
	}

	public static Bitmap dxEffect19(Bitmap src) {
		return run(src, op(ImageEffects::grayOf), tables(line(0, 120), line(20, 200), line(60, 255)));
	}

	public static Bitmap dxEffect20(Bitmap src) {
		return run(src, op(ImageEffects::grayOf), tables(line(40, 255), line(20, 220), line(0, 120)));
	}

	public static Bitmap dxEffect21(Bitmap src) {
		return run(src, op(ImageEffects::sepiaOf), vignette(0.7f, 0));
	}

	public static Bitmap dxEffect22(Bitmap src) {
		return run(src, op(ImageEffects::grayOf), contrastOf(1, 1.3f), vignette(1, 0));
	}

	public static Bitmap dxEffect23(Bitmap src) {
		return run(src, allTables(sCurve()), tables(offset(-10), identity(), offset(15)), vignette(0.8f, 0x001020));
	}

	public static Bitmap dxEffect24(Bitmap src) {
		return run(src, contrastOf(0.8f, 1.1f), tables(offset(-20), offset(-5), offset(25)));
	}

	public static Bitmap dxEffect25(Bitmap src) {
		return run(src, hsb(-0.35f, 0.08f), allTables(line(40, 255)));
	}

	public static Bitmap dxEffect26(Bitmap src) {
		return run(src, hsb(-0.5f, 0), contrastOf(1, 1.4f));
	}

	public static Bitmap dxEffect27(Bitmap src) {
		return run(src, tables(bezier(50, 100, 160, 245), line(0, 230), line(0, 160)));
	}

	public static Bitmap dxEffect28(Bitmap src) {
		// Keeps alpha and blue and exchanges the red and green bytes: 0xFF112233 becomes
		// 0xFF221133.
		return run(src, op(rgb -> (rgb & 0xFF0000FF) | (rgb >> 8 & 0xFF00) | (rgb << 8 & 0xFF0000)));
	}

	public static Bitmap dxEffect29(Bitmap src) {
		// Keeps alpha and green and exchanges red and blue: 0xFF112233 becomes 0xFF332211.
		return run(src, op(rgb -> (rgb & 0xFF00FF00) | (rgb >> 16 & 0xFF) | (rgb << 16 & 0xFF0000)));
	}

	public static Bitmap dxEffect30(Bitmap src) {
		return run(expose(src, 15), hsb(-0.1f, 0));
	}

	public static Bitmap dxEffect31(Bitmap src) {
		return run(gamma(src, 7), contrastOf(1, 1.2f));
	}

	public static Bitmap dxEffect32(Bitmap src) {
		return run(src, tables(line(30, 200), line(30, 255), line(40, 255)));
	}

	public static Bitmap dxEffect33(Bitmap src) {
		return run(boostRed(src), vignette(0.6f, 0));
	}

	public static Bitmap dxEffect34(Bitmap src) {
		// Auto levels runs first; then each pixel is blended halfway toward its own sepia value.
		return run(src, autoLevels(), op(rgb -> FilterUtil.interpolateArgb(0.5f, rgb, sepiaOf(rgb))));
	}

	public static Bitmap dxEffect35(Bitmap src) {
		return run(src, autoLevels(), hsb(0.25f, 0));
	}

	public static Bitmap dxEffect36(Bitmap src) {
		return run(convolve(src, MOTION_V, 2), tables(offset(20), offset(8), offset(-15)));
	}

	public static Bitmap dxEffect37(Bitmap src) {
		// Gray runs first, then the colour bytes are flipped, so a gray of 40 becomes 215 with
		// alpha kept.
		return run(src, op(rgb -> grayOf(rgb) ^ 0xFFFFFF));
	}

	public static Bitmap dxEffect38(Bitmap src) {
		return run(src, allTables(offset(20)), hsb(0.15f, 0), vignette(0.5f, 0xFFB070));
	}

	public static Bitmap dxEffect39(Bitmap src) {
		return run(blur(src, 2), allTables(line(20, 255)), hsb(-0.15f, 0.05f));
	}
}
