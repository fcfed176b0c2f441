/*
 * Names which half MirrorTask keeps; the other half becomes its reflection.
 */
package com.km.photobox.mirror;

/** Which half of the image is kept and reflected onto the other half. */
public enum MirrorDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
