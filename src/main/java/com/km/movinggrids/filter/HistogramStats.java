package com.km.movinggrids.filter;

/**
 * A collection of basic statistics about an image. In multi-channel images, the
 * statistics are computed separately for each channel.
 */
public class HistogramStats {

	// Histograms of the image, one each for red, green and blue.
	// Only 8-bit per channel images are supported.
	protected int histograms[][] = null; 

	// The number of pixels in the image.
	protected int pixelCount = 0;

	// Does the image contain grayscale data only?
	protected boolean grayscale = true;

	// Minimum value in each channel; the last element holds the minimum over all channels.
	protected int minValues[] = null;

	// Maximum value in each channel; the last element holds the maximum over all channels.
	protected int maxValues[] = null;

	// The smallest histogram bin count, for each channel.
	protected int minCounts[] = null;

	// The largest histogram bin count, for each channel.
	protected int maxCounts[] = null;

	// The mean of the histogram for each channel, in [0; 255] range. 
	protected float means[] = null;

	public HistogramStats() {
		// Fields keep their initial values.
	}

	/**
	 * Calculates statistics for the input image. {@code offset} is the index of the
	 * first pixel, {@code stride} the number of array elements per row.
	 */
	public HistogramStats(int[] pix, int w, int h, int offset, int stride) {
		// This assumes that all channels are 8-bit. 
		int channelCount = 3;
		// One bin per 8-bit value.
		int valueCount = 256;
		
		histograms = new int[channelCount][valueCount];
		// One extra slot: index channelCount holds the value across all three channels.
		minValues = new int[channelCount + 1];
		maxValues = new int[channelCount + 1];
		minCounts = new int[channelCount];
		maxCounts = new int[channelCount];
		means = new float[channelCount];
		
		// With w or h of 0 the histograms stay empty, min and max values stay 0 and the means
		// become NaN.
		pixelCount = w * h;
		grayscale = true;

		for (int y = 0; y < h; y++) {
			// A packed array uses offset 0 and stride w.
			int yOfs = offset + y * stride;
			
			for (int x = 0; x < w; x++) {
				int pixelRGB = pix[yOfs + x];
				
				// Get the integer pixel value for one pixel.
				int redValue = (pixelRGB >> 16) & 0xff;
				int greenValue = (pixelRGB >> 8) & 0xff;
				int blueValue = (pixelRGB) & 0xff;
				
				histograms[0][redValue]++;
				histograms[1][greenValue]++;
				histograms[2][blueValue]++;
			}
		}

		// Check if the image is grayscale. This is done by comparing
		// histograms for each pair of channels.
		for (int i = 0; i < valueCount; i++)
			if (histograms[0][i] != histograms[1][i]
					|| histograms[1][i] != histograms[2][i]) {
				grayscale = false;
				break;
			}
		
		// Compute the remaining statistics.
		for (int channel = 0; channel < channelCount; channel++) {
			// Compute the minimum value.
			for (int i = 0; i < valueCount; i++)
				if (histograms[channel][i] > 0) {
					minValues[channel] = i;
					break;
				}
			
			// Compute the maximum value.
			for (int i = valueCount - 1; i >= 0; i--)
				if (histograms[channel][i] > 0) {
					maxValues[channel] = i;
					break;
				}

			// minCounts includes empty bins, so it is 0 unless all 256 values occur in the
			// channel.
			minCounts[channel] = Integer.MAX_VALUE;
			maxCounts[channel] = 0;

			for (int i = 0; i < valueCount; i++) {
				minCounts[channel] = Math.min(minCounts[channel],
						histograms[channel][i]);

				maxCounts[channel] = Math.max(maxCounts[channel],
						histograms[channel][i]);
				
				// Sum of value times count. Two red pixels of 0 and 255 give a mean of 255 / 2 =
				// 127.5.
				means[channel] += histograms[channel][i] * i;
			}
			means[channel] /= pixelCount;
		}

		minValues[channelCount] = Math.min(
				Math.min(minValues[0], minValues[1]), minValues[2]);
		maxValues[channelCount] = Math.max(
				Math.max(maxValues[0], maxValues[1]), maxValues[2]);
	}
	
	public int getPixelCount() {
	    return pixelCount;
	}
}
