/*
 * Shifts each pixel's hue, saturation and value in HSV space while keeping its alpha byte. The hue
 * is wrapped into 0 to 360 degrees, and saturation and value are clamped to 0 to 1.
 */
package com.km.movinggrids.filter;

import android.graphics.Color;

/**
 * Adjusts the hue, saturation and brightness of an image.
 */
public class HsbAdjustFilter extends PixelFilter {
	private float hueShift;
	private float saturationShift;
	private float brightnessShift;
	 
	/**
	 * Scratch buffer reused for every pixel, so one instance must not filter on two threads at
	 * once.
	 */
	private float[] hsv = new float[3];
	
	public HsbAdjustFilter(float hShift, float sShift, float bShift) {
	    hueShift = hShift;
	    saturationShift = sShift;
	    brightnessShift = bShift;
	    preserveAlpha = true;
	}

	public HsbAdjustFilter() {
	   this(0, 0, 0);
	}

	public void setSaturationShift(float saturationShift) {
	    this.saturationShift = saturationShift;
	}

	public void setBrightnessShift(float brightnessShift) {
	    this.brightnessShift = brightnessShift;
	}

	@Override
	public int filterPixel(int x, int y, int rgb) {
	    int a = rgb & 0xFF000000;

	    Color.RGBToHSV((rgb >> 16) & 0xFF,
	        (rgb >> 8) & 0xFF,
	        rgb & 0xFF,
	        hsv);
	    
	    // Wrapping example: hue 350 with shift 20 gives 370, then 10.
	    hsv[0] += hueShift;
	    while (hsv[0] < 0)
	        hsv[0] += 360;
	    while (hsv[0] >= 360)
	        hsv[0] -= 360;
	    
	    hsv[1] += saturationShift;
	    if (hsv[1] < 0)
	        hsv[1] = 0;
	    else if (hsv[1] > 1)
	        hsv[1] = 1;
	    
	    hsv[2] += brightnessShift;
	    if (hsv[2] < 0)
	        hsv[2] = 0;
	    else if (hsv[2] > 1)
	        hsv[2] = 1;

	    // HSVToColor returns an opaque colour, so its alpha is masked off and the input's alpha
	    // put back.
	    return a | (Color.HSVToColor(hsv) & 0x00FFFFFF);
	}

	@Override
	public String toString() {
	    return "Colors/Adjust HSB...";
	}
}
