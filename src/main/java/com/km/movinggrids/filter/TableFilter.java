package com.km.movinggrids.filter;

/**
 * Base class for filters that use tables to adjust RGB values.
 */
public abstract class TableFilter extends PixelFilter {
	protected int[] redTable;
	protected int[] greenTable;
	protected int[] blueTable;
	/**
	 * Set once the tables exist; later parameter changes take effect only if a subclass resets it.
	 */
	protected boolean tablesBuilt = false;

	public TableFilter() {
		preserveAlpha = true;
	}
	
	/**
	 * The tables must be built first; a direct call before filterPixels throws
	 * NullPointerException.
	 */
	@Override
	public int filterPixel(int x, int y, int rgb) {
		int a = 0xFF000000 & rgb;
		
		// Get the integer pixel value for one pixel.
        int r = redTable[(rgb >> 16) & 0xff] << 16;
        int g = greenTable[(rgb >> 8) & 0xff] << 8;
        int b = blueTable[(rgb) & 0xff];

        return a | r | g | b;
	}

	@Override
	public int[] filterPixels(int[] argbPixels, int w, int h) {
		if (!tablesBuilt)
			buildTables();
		
		return super.filterPixels(argbPixels, w, h);
	}

	/**
	 * Sets the redTable, greenTable and blueTables. This implementation creates
	 * one table and assigns it to all three. Subclasses can override this method
	 * to build three separate tables if needed.
	 */
	protected void buildTables() {
	    tablesBuilt = true;
	    int[] table = createTable();
	    // All three names refer to one array, so writing into one changes every channel.
	    redTable = blueTable = greenTable = table;
	}

	/**
	 * Creates a lookup table of values in the range 0..255. The function
	 * f(x) is passed values from 0..1 (corresponding to the range 0..255
	 * in the LUT).
	 */
	protected int[] createTable() {
	    int[] table = new int[256];
	    
	    for (int i = 0; i < 256; i++) {
	        // Entry i is curve(i / 255) scaled back to 0..255; i = 255 passes 1.0.
	        table[i] = FilterUtil.clampByte((int) (255 * curve(i / 255f)));
	    }
	    
	    return table;
	}

	/**
	 * The function f(x) is passed values from 0..1 (corresponding to the
	 * input range of the filter). The adjusted value is returned through
	 * the same range.
	 */
	protected float curve(float value) {
		// The default maps every input to 0, giving a black image unless a subclass overrides it.
		return 0;
	}
}
