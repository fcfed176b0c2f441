// Stand-in for the outside text-art library (com.km.textartlib): the intent extra keys, one per role
// (TextArtExtras' names map onto these same strings).
package com.km.textartlib;

public class TextArtConstants {
    public static final String TOOLBAR_OPTION = "toolbar_option";
    public static final String BACK_ICON = "back_icon";
    public static final String DONE_ICON = "done_icon";
    public static final String TOOLBAR_COLOR = "toolbar_color";
    public static final String FONT_SIZE_BACKGROUND = "font_size_background";
    public static final String SEEKBAR_THUMB = "seekbar_thumb";
    public static final String SEEKBAR_BACKGROUND = "seekbar_background";
    public static final String INPUT_BACKGROUND = "input_background";
    public static final String ACCENT_COLOR = "accent_color";
    public static final String COLOR_OPTION = "color_option";
    public static final String TEXTURE_ID = "texture_id";
    public static final String TEXTURE_OPTION = "texture_option";
}
