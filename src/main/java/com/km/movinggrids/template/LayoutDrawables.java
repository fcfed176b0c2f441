/*
 * Groups layout preview drawable ids by panel count, ten per count, and looks a group up by count.
 */
package com.km.movinggrids.template;

import com.km.photobox.R;

public class LayoutDrawables {

    /**
     * Order runs layout_3_1 to layout_3_10, so an array position is that layout's number minus
     * one.
     */
    public static final int[] drawables3 = new int[]{
            R.drawable.layout_3_1,
            R.drawable.layout_3_2,
            R.drawable.layout_3_3,
            R.drawable.layout_3_4,
            R.drawable.layout_3_5,
            R.drawable.layout_3_6,
            R.drawable.layout_3_7,
            R.drawable.layout_3_8,
            R.drawable.layout_3_9,
            R.drawable.layout_3_10,
    };
    public static final int[] drawables4 = new int[]{
            R.drawable.layout_4_1,
            R.drawable.layout_4_2,
            R.drawable.layout_4_3,
            R.drawable.layout_4_4,
            R.drawable.layout_4_5,
            R.drawable.layout_4_6,
            R.drawable.layout_4_7,
            R.drawable.layout_4_8,
            R.drawable.layout_4_9,
            R.drawable.layout_4_10
    };
    public static final int[] drawables5 = new int[]{
            R.drawable.layout_5_1,
            R.drawable.layout_5_2,
            R.drawable.layout_5_3,
            R.drawable.layout_5_4,
            R.drawable.layout_5_5,
            R.drawable.layout_5_6,
            R.drawable.layout_5_7,
            R.drawable.layout_5_8,
            R.drawable.layout_5_9,
            R.drawable.layout_5_10
    };


    /**
     * Returns the shared array itself for 3, 4 or 5 panels, so writes into it change it for every
     * caller; any other count returns null, which callers must check before reading length.
     */
    public static int[] getDrawables(int panelCount) {

        switch (panelCount) {
            case 3:
                return drawables3;
            case 4:
                return drawables4;
            case 5:
                return drawables5;

        }

        return null;
    }
}
