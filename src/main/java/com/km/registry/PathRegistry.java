/*
 * Holds the shared cell outlines in one static list.
 */
package com.km.registry;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The cell outlines of the current template, in view coordinates, one per layout row and in row
 * order. CollageLayouter fills the list; the editor screens and their views read it.
 */
public class PathRegistry {

    /**
     * Static and mutable, so every user shares this one list for the life of the process.
     */
    public static List<Path> paths = new ArrayList<Path>();
}
