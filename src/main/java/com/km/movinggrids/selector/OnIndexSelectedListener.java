/*
 * Callback receiving the position of a tapped tile in the grid.
 */
package com.km.movinggrids.selector;

public interface OnIndexSelectedListener {
    public void onIndexSelected(int id);
}
