/*
 * Template record: design-space size, blocks of control points, and the list position of the
 * chosen variant.
 */
package com.km.movinggrids.template;

import com.km.movinggrids.view.ControlPoint;

import java.util.List;

public class LayoutTemplate {

    public float baseWidth;
    public float baseHeight;
    public List<List<ControlPoint>> blocks;
    public int variantIndex;

}
