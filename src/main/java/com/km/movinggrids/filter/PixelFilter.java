package com.km.movinggrids.filter;

/**
 * Base for filters that map each pixel on its own through filterPixel.
 */
public abstract class PixelFilter {
	
	private int width;
	private int height;
	protected boolean preserveAlpha = false;

	/**
	 * Applies the filter to an array of RGB values. The input array is not
	 * modified.
	 * 
	 * @param argbPixels the input array of RGB values.
	 * @param w the width of the input image. 
	 * @param h the height of the input image.
	 * @return a new array holding the filtered RGB values.
	 */
	public int[] filterPixels(int[] argbPixels, int w, int h) {
		  this.width = w;
		  this.height = h;
		  
		  // Tell the filter the size of the input data.
		  setDimensions(width, height);
		  // One row buffer is reused for every row. argbPixels must hold at least w * h values,
		  // packed with stride w.
		  int[] scanline = new int[width];
		  // Fresh output, so the input array keeps its values.
		  int[] outPixels = new int[width * height];
		  
		  for (int row = 0; row < height; row++) {
			  // Collect one scanline.
			  int i = 0;
			  
			  for (int off = width * row; off < width * row + width; off++)
				  scanline[i++] = argbPixels[off];
			  
			  // Process the scanline.
			  for (int col = 0; col < width; col++) {
				  scanline[col] = filterPixel(col, row, scanline[col]);
			  }
			  
			  // Write the filtered scanline into the result.
			  i = 0;
			  
			  for (int off = width * row; off < width * row + width; off++)
				  outPixels[off] = scanline[i++];
		  }
		  
		  return outPixels;
	}

	/**
	 * Sets the dimensions of the input data.
	 */
	public void setDimensions(int width, int height) {
	    this.width = width;
	    this.height = height;
	}

	/**
	 * Filters a single RGB pixel value at position x, y, returning the 
	 * filtered pixel value. Needs to be overridden.
	 */
	public abstract int filterPixel(int x, int y, int rgb);
}
