// Stand-in for the outside gallery library (com.km.gallerywithstickerlibrary): the same keys as GalleryConstants.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {
    public static final String TITLE = GalleryConstants.TITLE;
    public static final String MULTI_SELECT = GalleryConstants.MULTI_SELECT;
}
