// Stand-in for the outside text-art library (com.km.textartlib): the other two sets of key names, each equal to
// the TextArtConstants key of the same role.
package com.km.textartlib;

public class TextArtExtras {
    public static final String ENABLE_TITLE = TextArtConstants.TOOLBAR_OPTION;
    public static final String BACK_BUTTON = TextArtConstants.BACK_ICON;
    public static final String DONE_BUTTON = TextArtConstants.DONE_ICON;
    public static final String TOP_BAR_COLOR = TextArtConstants.TOOLBAR_COLOR;
    public static final String FONT_SIZE_BACKGROUND = TextArtConstants.FONT_SIZE_BACKGROUND;
    public static final String SEEKBAR_THUMB = TextArtConstants.SEEKBAR_THUMB;
    public static final String SEEKBAR_BACKGROUND = TextArtConstants.SEEKBAR_BACKGROUND;
    public static final String INPUT_BACKGROUND = TextArtConstants.INPUT_BACKGROUND;
    public static final String ACCENT_COLOR = TextArtConstants.ACCENT_COLOR;
    public static final String ENABLE_BACKGROUND = TextArtConstants.COLOR_OPTION;
    public static final String TEXTURE = TextArtConstants.TEXTURE_ID;
    public static final String ENABLE_SHADOW = TextArtConstants.TEXTURE_OPTION;

    public static final String EXTRA_FULL_SCREEN = TextArtConstants.TOOLBAR_OPTION;
    public static final String EXTRA_BACK_ICON = TextArtConstants.BACK_ICON;
    public static final String EXTRA_DONE_ICON = TextArtConstants.DONE_ICON;
    public static final String EXTRA_PRIMARY_COLOR = TextArtConstants.TOOLBAR_COLOR;
    public static final String EXTRA_FONT_SIZE_BACKGROUND = TextArtConstants.FONT_SIZE_BACKGROUND;
    public static final String EXTRA_SEEKBAR_THUMB = TextArtConstants.SEEKBAR_THUMB;
    public static final String EXTRA_SEEKBAR_BACKGROUND = TextArtConstants.SEEKBAR_BACKGROUND;
    public static final String EXTRA_INPUT_BACKGROUND = TextArtConstants.INPUT_BACKGROUND;
    public static final String EXTRA_ACCENT_COLOR = TextArtConstants.ACCENT_COLOR;
    public static final String EXTRA_ADS_ENABLED = TextArtConstants.COLOR_OPTION;
    public static final String EXTRA_TEXTURE_RES = TextArtConstants.TEXTURE_ID;
    public static final String EXTRA_TEXTURE_ENABLED = TextArtConstants.TEXTURE_OPTION;
}
