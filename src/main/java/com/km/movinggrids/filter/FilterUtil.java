/*
 * Static helpers for per-pixel image work on packed ARGB ints. They cover linear range mapping,
 * clamping, channel interpolation, averaged intensity, copying a Bitmap into a row-major int
 * array, and a convolution that applies a float kernel to every channel of a Bitmap and returns a
 * new ARGB_8888 Bitmap.
 */
package com.km.movinggrids.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FilterUtil {

	/**
	 * Clamps t into [c, d], then scales its offset from c by the span ratio and adds a. For
	 * example, warp(5, 0, 100, 0, 10) gives 100 / 10 * 5 + 0 = 50.
	 */
	public static float warp(int t, int a, int b, int c, int d) {
		return distance(a, b) / distance(c, d) * (clamp(t, c, d) - c) + a;
	}

	/**
	 * The square root of the squared difference is the absolute difference, so the result is never
	 * negative.
	 */
	public static float distance(int a, int b) {
		return (float) Math.sqrt(Math.pow(b - a, 2));
	}

	/**
	 * If min exceeds max, max wins because the outer min is applied last.
	 */
	public static int clamp(int c, int min, int max) {
		return Math.min(max, Math.max(min, c));
	}

	public static int clampByte(int c) {
		return clamp(c, 0, 255);
	}

	/**
	 * Each output pixel (i, j) sums the block whose top-left is (i - 1, j - 1), so a 3x3 kernel is
	 * centred on the pixel.
	 */
	public static Bitmap convolve(Bitmap bitmap, float[][] matrix) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int lastX = width - 2;
		int lastY = height - 2;
		int[] oldPixels = new int[width * height];
		int[] newPixels = new int[width * height];
		bitmap.getPixels(oldPixels, 0, width, 0, 0, width, height);
		Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int r = 0, g = 0, b = 0, a = 0;
		int kernelRows = matrix.length;
		int kernelColumns = matrix[0].length;
		int[][] kernelPixels;
		// Only pixels 1..width-2 by 1..height-2 are written, so the one-pixel border stays 0, which is
		// transparent.
		for (int i = 1; i <= lastX; i++) {
			for (int j = 1; j <= lastY; j++) {
				kernelPixels = new int[kernelRows][kernelColumns];
				for (int row = 0; row < kernelRows; row++) {
					for (int column = 0; column < kernelColumns; column++) {
						kernelPixels[row][column] = oldPixels[(j - 1 + row) * width + i - 1 + column];
					}
				}
				a = r = g = b = 0;
				for (int row = 0; row < kernelRows; row++) {
					for (int column = 0; column < kernelColumns; column++) {
						int alpha = Color.alpha(kernelPixels[row][column]);
						int red = Color.red(kernelPixels[row][column]);
						int green = Color.green(kernelPixels[row][column]);
						int blue = Color.blue(kernelPixels[row][column]);
						// Alpha is convolved like the colour channels, and each product is
						// truncated to int as it is added.
						a = (int) (a + alpha * matrix[row][column]);
						r = (int) (r + red * matrix[row][column]);
						g = (int) (g + green * matrix[row][column]);
						b = (int) (b + blue * matrix[row][column]);
					}
				}
				// Sums are clamped per channel to 0..255 so Color.argb receives valid byte values.
				if (a < 0) a = 0;
				else if (a > 255) a = 255;
				if (r < 0) r = 0;
				else if (r > 255) r = 255;
				if (g < 0) g = 0;
				else if (g > 255) g = 255;
				if (b < 0) b = 0;
				else if (b > 255) b = 255;
				int color = Color.argb(a, r, g, b);
				newPixels[j * width + i] = color;
			}
		}
		newImage.setPixels(newPixels, 0, width, 0, 0, width, height);
		return newImage;
	}

	public static int interpolate(float t, int a, int b) {
		// With t between 0 and 1 the result lies between a and b, truncated toward zero.
		return (int) (a + (b - a) * t);
	}

	/**
	 * Each of the four 8-bit channels is interpolated separately. For example, t = 0.5 between
	 * 0xFF000000 and 0xFFFFFFFF gives 0xFF7F7F7F.
	 */
	public static int interpolateArgb(float t, int argb1, int argb2) {
		int a1 = (argb1 >> 24) & 0xff;
		int r1 = (argb1 >> 16) & 0xff;
		int g1 = (argb1 >> 8) & 0xff;
		int b1 = argb1 & 0xff;

		int a2 = (argb2 >> 24) & 0xff;
		int r2 = (argb2 >> 16) & 0xff;
		int g2 = (argb2 >> 8) & 0xff;
		int b2 = argb2 & 0xff;

		a1 = interpolate(t, a1, a2);
		r1 = interpolate(t, r1, r2);
		g1 = interpolate(t, g1, g2);
		b1 = interpolate(t, b1, b2);

		return (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
	}

	/**
	 * Alpha is ignored, and integer division floors the mean of red, green and blue.
	 */
	public static int intensity(int argb) {
		int r = (argb >> 16) & 0xff;
		int g = (argb >> 8) & 0xff;
		int b = argb & 0xff;
		return (r + g + b) / 3;
	}

	public static int[] toPixelArray(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}
}
