package com.km.movinggrids.filter;

import android.graphics.Rect;

/**
 * Adjusts the levels of an image by rescaling its input range to the
 * output range.
 */
public class LevelsFilter extends BaseFilter {
	private float inputLow = 0;
	private float inputHigh = 1;
	private float outputLow = 0;
	private float outputHigh = 1;
	/**
	 * Built at the start of filterPixels and cleared at its end; a call to filterPixel outside it
	 * returns the pixel unchanged.
	 */
	private int[][] lookup;

	public LevelsFilter() {
	    // Empty.
	}

	/**
	 * Sets the lower limit in the input histogram. The value should be
	 * specified as a fraction in the range 0-1.
	 */
	public void setInputLow(float inputLow) {
	    this.inputLow = inputLow;
	}

	/**
	 * Sets the upper limit in the input histogram. The value should be
	 * specified as a fraction in the range 0-1.
	 */
	public void setInputHigh(float inputHigh) {
	    this.inputHigh = inputHigh;
	}

	/**
	 * Applies the histogram transformation to the input image.
	 */
	@Override
	protected int[] filterPixels(int width, int height, int[] pixels, Rect area) {
	    float inputMin, inputMax;
	    
	    // Packed pixel array: offset 0, stride width. Only the pixel count is used here.
	    HistogramStats stats = new HistogramStats(pixels, width, height, 0, width);
		if (stats.getPixelCount() > 0) {
			// The input limits are fractions; scale them to byte values.
		    int channelCount = 3; 
	        int valueCount = 256;
		    inputMin = inputLow * 255;
			inputMax = inputHigh * 255;
	
			// Keeps the divisor below nonzero when both limits are equal.
			if (inputMin == inputMax)
				inputMax++;
			
			// Build an array that maps the input range onto the
			// output range, as values from 0 to 255. 
			lookup = new int[channelCount][valueCount];
			
			for (int channel = 0; channel < channelCount; channel++) {  
				for (int i = 0; i < valueCount; i++) {   
					// With inputLow 0.2 and inputHigh 0.8, inputMin is 51 and inputMax 204. Input
					// 51 maps to 0, 204 to 255, and 128 to (int) 128.3 = 128. Values outside the
					// range are clamped to 0..255.
					lookup[channel][i] = FilterUtil.clampByte((int) (255 * 
							(outputLow + (outputHigh - outputLow)
							* (i - inputMin) / (inputMax - inputMin))));  
				}
			}
		} else
			lookup = null;

		// Apply the filter by running through the pixel values one-by-one.
		int pixOffset = 0;
		
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are changed in place; the returned array is the input array.
                pixels[pixOffset] = filterPixel(x, y, pixels[pixOffset]);
                pixOffset++;
            }
        }

        lookup = null;
        
        return pixels;
	}

	/**
	 * Applies the level adjustment to a single pixel.
	 */
	public int filterPixel(int x, int y, int rgb) {
		if (lookup != null) {
			int a = 0xFF000000 & rgb;
			
			// Get the integer pixel value for one pixel.
            int r = lookup[0][(rgb >> 16) & 0xff] << 16;
            int g = lookup[1][(rgb >> 8) & 0xff] << 8;
            int b = lookup[2][(rgb) & 0xff];

            return a | r | g | b;
		}

		return rgb;
	}

	@Override
	public String toString() {
	    return "Colors/Levels...";
	}
}
