package com.km.movinggrids.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FilterUtil {

	/**
	 * Maps t, clamped into c..d, onto a span of |b - a| starting at a. For example, warp(15, 0,
	 * 100, 10, 20) = 100 / 10 * 5 + 0 = 50. If c equals d, the float result is NaN.
	 */
	public static float warp(int t, int a, int b, int c, int d) {
		return distance(a, b) / distance(c, d) * (clamp(t, c, d) - c) + a;
	}

	/**
	 * Square root of the square, so this is the absolute difference |b - a|.
	 */
	public static float distance(int a, int b) {
		return (float) Math.sqrt(Math.pow(b - a, 2));
	}

	/**
	 * If min exceeds max, max is returned.
	 */
	public static int clamp(int c, int min, int max) {
		return Math.min(max, Math.max(min, c));
	}

	public static int clampByte(int c) {
		return clamp(c, 0, 255);
	}

	public static Bitmap convolve(Bitmap bitmap, float[][] matrix) {
		Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
		    bitmap.getConfig());
		int M = bitmap.getWidth();
		int N = bitmap.getHeight();
		int S = M - 2;
		int K1 = N - 2;
		int[] oldPixels = new int[M * N];
		int[] newPixels = new int[M * N];
		bitmap.getPixels(oldPixels, 0, M, 0, 0, M, N);
		Bitmap newImage = Bitmap.createBitmap(M, N, Bitmap.Config.ARGB_8888);
		int r = 0, g = 0, b1 = 0, a = 0;
		int n = matrix.length;
		int m = matrix[0].length;
		int[][] kernelPixels;
		// Only pixels 1..M-2 by 1..N-2 are written, so the one-pixel border stays 0, which is
		// transparent.
		for (int i = 1; i <= S; i++) {
			for (int j = 1; j <= K1; j++) {
				kernelPixels = new int[n][m];
				for (int m1 = 0; m1 < n; m1++) {
					for (int n1 = 0; n1 < m; n1++) {
						kernelPixels[m1][n1] = oldPixels[(j - 1 + m1) * M + i - 1 + n1];
					}
				}
				a = r = g = b1 = 0;
				for (int m2 = 0; m2 < n; m2++) {
					for (int n2 = 0; n2 < m; n2++) {
						int a1 = Color.alpha(kernelPixels[m2][n2]);
						int r1 = Color.red(kernelPixels[m2][n2]);
						int g1 = Color.green(kernelPixels[m2][n2]);
						int b2 = Color.blue(kernelPixels[m2][n2]);
						// Each weighted term is truncated to int as it is added.
						a = (int) (a + a1 * matrix[m2][n2]);
						r = (int) (r + r1 * matrix[m2][n2]);
						g = (int) (g + g1 * matrix[m2][n2]);
						b1 = (int) (b1 + b2 * matrix[m2][n2]);
					}
				}
				if (a < 0) a = 0;
				else if (a > 255) a = 255;
				if (r < 0) r = 0;
				else if (r > 255) r = 255;
				if (g < 0) g = 0;
				else if (g > 255) g = 255;
				if (b1 < 0) b1 = 0;
				else if (b1 > 255) b1 = 255;
				int color = Color.argb(a, r, g, b1);
				newPixels[j * M + i] = color;
			}
		}
		newImage.setPixels(newPixels, 0, M, 0, 0, M, N);
		return newImage;
	}

	public static int interpolate(float t, int a, int b) {
		return (int) (a + (b - a) * t);
	}

	/**
	 * Each channel is blended and truncated separately. With t = 0.5, 0 to 255 gives 127.
	 */
	public static int interpolateArgb(float t, int a, int b) {
		int a1 = (a >> 24) & 0xff;
		int r1 = (a >> 16) & 0xff;
		int g1 = (a >> 8) & 0xff;
		int b1 = a & 0xff;

		int a2 = (b >> 24) & 0xff;
		int r2 = (b >> 16) & 0xff;
		int g2 = (b >> 8) & 0xff;
		int b2 = b & 0xff;

		a1 = interpolate(t, a1, a2);
		r1 = interpolate(t, r1, r2);
		g1 = interpolate(t, g1, g2);
		b1 = interpolate(t, b1, b2);

		return (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
	}

	/**
	 * Plain mean of red, green and blue, with alpha ignored and integer division. For example,
	 * 0xFF0000 gives 85.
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
