/*
 * Names the two axes along which FlipTask mirrors a whole bitmap.
 */
package com.km.photobox.flip;

/** LEFT flips left to right (horizontal), TOP flips top to bottom (vertical). */
public enum FlipDirection {
    LEFT, TOP
}
