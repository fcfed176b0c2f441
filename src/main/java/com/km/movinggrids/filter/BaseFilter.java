package com.km.movinggrids.filter;

import android.graphics.Rect;

public abstract class BaseFilter {

	/**
	 * The bounds of the image on which this filter is being applied.
	 */
	protected Rect bounds;

	/**
	 * The area of the image effected by this Filter
	 */
	protected Rect area;


	/**
	 * Bounds and area are reset to the whole image on every call. Subclasses may shrink area in
	 * prepareArea before filtering.
	 */
	public int[] apply(int[] pixels, int width, int height) {
		bounds = new Rect(0, 0, width, height);
		area = new Rect(0, 0, width, height);
		prepareArea(area);
		return filterPixels(width, height, pixels, area);
	}

	protected void prepareArea(Rect r) {

	}

	protected abstract int[] filterPixels(int width, int height, int[] pixels, Rect area);

}
