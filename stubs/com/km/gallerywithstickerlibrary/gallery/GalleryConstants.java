// Stand-in for the outside gallery library (com.km.gallerywithstickerlibrary): the intent extra keys of its pickers.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryConstants {
    public static final String TITLE = "title";
    public static final String MULTI_SELECT = "multi_select";
    public static final String EXTRA_TITLE = TITLE;
    public static final String EXTRA_DONE_ICON = "done_icon";
    public static final String EXTRA_LIMIT_ENABLED = "limit_enabled";
    public static final String EXTRA_MIN_COUNT = "min_count";
    public static final String EXTRA_MAX_COUNT = "max_count";
}
