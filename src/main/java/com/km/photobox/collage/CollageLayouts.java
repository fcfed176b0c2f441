/*
 * Holds the fixed data a collage feature reads: two storage paths, drawable id lists with labels
 * for textures, effects and mirrors, three pairs of thumbnail and raw-resource id lists, and
 * tables of layouts, where each layout is an array of four-float rows. getTemplateLayout,
 * getIrregularLayout and getShapeLayout each take a raw resource id and use a switch to pick one
 * layout, returning null when no case matches. Every field is static and initialized when the
 * class loads, so all callers share the same arrays and see any write made to them. Each thumbnail
 * list has 48 entries, as does the raw list of its family.
 */
package com.km.photobox.collage;

import android.os.Environment;

import com.km.photobox.R;

import java.io.File;

/**
 * The class has only static members and no explicit constructor, so Java supplies a public
 * no-argument one, and an instance adds nothing beyond the static fields. Outside this package,
 * only the public fields and the three lookup methods are visible. The regular, grid and shape
 * layout tables declared without a modifier can be read only from classes in
 * com.km.photobox.collage, so outside code reaches them through the lookup methods.
 */
public class CollageLayouts {

    /**
     * Built from the public DCIM directory of shared external storage, plus a separator and a
     * folder name. Concatenation turns the File into its path string. There is no trailing
     * separator, so a caller appending a file name must add File.separator itself. The initializer
     * is not a compile-time constant, so it runs during class initialization, and the first use of
     * any member of this class triggers this Environment call.
     */
    public static final String effectsDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + File.separator
            + "Effects";

    /**
     * Rooted at the primary external storage directory rather than DCIM, with three nested folder
     * names below it. Unlike effectsDir it ends with File.separator, so a file name can be
     * appended directly, as in cacheDir + "a.png". Nothing in this class creates these folders;
     * the field is only a path string, fixed once at class initialization.
     */
    public static final String cacheDir = Environment.getExternalStorageDirectory()
            + File.separator + "examplestudio" + File.separator + "collagephoto"
            + File.separator + "cache" + File.separator;

    /**
     * Public and not final, so any code can reassign it and every later reader sees the new value.
     * It starts at 480, and nothing in this class reads it.
     */
    public static int defaultWidth = 480;
    /**
     * Follows the same rules as defaultWidth: mutable, shared across the process, and not read
     * anywhere in this class. Both start at 480, so they are equal until someone assigns one of
     * them.
     */
    public static int defaultHeight = 480;

    /**
     * Twenty drawable ids with valid indices 0 through 19. Index i holds the drawable whose name
     * ends in i + 1, so texture_7 sits at index 6, and any index of 20 or more throws
     * ArrayIndexOutOfBoundsException. The array is public and not final, so an element written by
     * any caller changes it for every other reader.
     */
    public static int[] textureIds = {

            R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6,
            R.drawable.texture_7, R.drawable.texture_8, R.drawable.texture_9,
            R.drawable.texture_10, R.drawable.texture_11, R.drawable.texture_12,
            R.drawable.texture_13, R.drawable.texture_14, R.drawable.texture_15,
            R.drawable.texture_16, R.drawable.texture_17, R.drawable.texture_18,
            R.drawable.texture_19, R.drawable.texture_20
    };

    /**
     * Five drawable ids stored in the same order as effectNames, which also has five entries, so
     * an index valid here is valid there. For example, index 1 holds selector_effect_blackwhite
     * and effectNames[1] is "GrayScale". Adding or removing an effect keeps the pairing only if
     * both arrays change at the same position.
     */
    public static int[] effectIconIds = {
            R.drawable.selector_effect_sepia, R.drawable.selector_effect_blackwhite,
            R.drawable.selector_effect_blue, R.drawable.selector_effect_green,
            R.drawable.selector_effect_red
    };

    /**
     * Labels whose positions line up with effectIconIds, valid indices 0 to 4. The first label is
     * "Retro" while the matching drawable name says sepia, so a label's text and its drawable's
     * name need not agree; only the shared position links them.
     */
    public static String[] effectNames = {
            "Retro", "GrayScale", "Blue", "Green", "Red"
    };

    /**
     * Four drawable ids whose names run left, right, top, bottom, the same order as mirrorNames,
     * which also has four entries. Index 2, for example, pairs selector_top_mirror with "Top".
     */
    public static int[] mirrorIconIds = {
            R.drawable.selector_left_mirror, R.drawable.selector_right_mirror,
            R.drawable.selector_top_mirror, R.drawable.selector_bottom_mirror
    };

    /**
     * Labels held at the same positions as mirrorIconIds. Inserting or reordering an entry in one
     * array but not the other shifts every later pairing by one place.
     */
    public static String[] mirrorNames = {
            "Left", "Right", "Top", "Bottom"
    };

    /*
    * Irregular layout
    * */
    public static float[][][] irregularShapeLayouts = {
            {
                    {106, 97, 0, 0},
                    {240, 300, 0, 0},
                    {387, 470, 0, 0}
            },
            {
                    {240, 150, 0, 0},
                    {120, 448, 0, 0},
                    {360, 448, 0, 0}
            },
            {
                    {120, 280, 0, 0},
                    {360, 150, 0, 0},
                    {280, 450, 0, 0}
            },
            {
                    {235, 119, 0, 0},
                    {379, 340, 0, 0},
                    {122, 407, 0, 0}
            },
            {
                    {113, 120, 0, 0},
                    {227, 319, 0, 0},
                    {365, 475, 0, 0}
            },
            {
                    {136, 131, 0, 0},
                    {340, 250, 0, 0},
                    {180, 460, 0, 0}
            },
            {
                    {240, 140, 0, 0},
                    {108, 432, 0, 0},
                    {358, 467, 0, 0}
            },
            {
                    {240, 100, 0, 0},
                    {240, 320, 0, 0},
                    {100, 460, 0, 0},
                    {360, 460, 0, 0}
            },
            {
                    {162, 107, 0, 0},
                    {401, 193, 0, 0},
                    {311, 465, 0, 0},
                    {97, 369, 0, 0}
            },
            {
                    {274, 128, 0, 0},
                    {398, 343, 0, 0},
                    {190, 438, 0, 0},
                    {80, 232, 0, 0}
            },
            {
                    {156, 134, 0, 0},
                    {382, 150, 0, 0},
                    {140, 433, 0, 0},
                    {384, 429, 0, 0}
            },
            {
                    {140, 130, 0, 0},
                    {374, 176, 0, 0},
                    {150, 428, 0, 0},
                    {370, 464, 0, 0}
            },
            {
                    {120, 300, 0, 0},
                    {355, 97, 0, 0},
                    {355, 300, 0, 0},
                    {355, 479, 0, 0}
            },
            {
                    {240, 150, 0, 0},
                    {74, 454, 0, 0},
                    {238, 454, 0, 0},
                    {392, 454, 0, 0}
            },
            {
                    {134, 76, 0, 0},
                    {429, 133, 0, 0},
                    {346, 518, 0, 0},
                    {61, 446, 0, 0},
                    {243, 300, 0, 0}},
            {
                    {100, 100, 0, 0},
                    {334, 64, 0, 0},
                    {228, 298, 0, 0},
                    {144, 524, 0, 0},
                    {379, 475, 0, 0}
            },
            {
                    {145, 131, 0, 0},
                    {325, 147, 0, 0},
                    {374, 395, 0, 0},
                    {174, 486, 0, 0},
                    {83, 339, 0, 0}
            },
            {
                    {168, 165, 0, 0},
                    {398, 133, 0, 0},
                    {418, 520, 0, 0},
                    {269, 424, 0, 0},
                    {71, 333, 0, 0}
            },
            {
                    {66, 89, 0, 0},
                    {414, 89, 0, 0},
                    {413, 498, 0, 0},
                    {73, 498, 0, 0},
                    {240, 300, 0, 0}
            },
            {
                    {240, 75, 0, 0},
                    {71, 300, 0, 0},
                    {240, 300, 0, 0},
                    {408, 300, 0, 0},
                    {240, 520, 0, 0}
            },
            {
                    {178, 126, 0, 0},
                    {318, 126, 0, 0},
                    {72, 243, 0, 0},
                    {390, 243, 0, 0},
                    {240, 485, 0, 0}
            },
            {
                    {125, 145, 0, 0},
                    {330, 89, 0, 0},
                    {125, 355, 0, 0},
                    {379, 344, 0, 0},
                    {170, 519, 0, 0}
            },
            {
                    {130, 157, 0, 0},
                    {383, 65, 0, 0},
                    {373, 308, 0, 0},
                    {383, 531, 0, 0},
                    {130, 457, 0, 0}
            }
    };

    /**
     * Thirty layouts that getIrregularLayout reaches through the irregular__ ids, where
     * irregular__NN gives index NN - 1. Row counts come in blocks: indices 0 to 9 have three rows,
     * 10 to 19 have four, 20 to 24 have three and 25 to 29 have four. Every row keeps zero in its
     * last two slots, unlike the regular and grid tables, where all four values are set. The inner
     * arrays are handed out by reference, so an edit made through a returned layout stays in this
     * table.
     */
    public static float[][][] irregularLayouts = {
            {
                    {108, 95, 0, 0},
                    {247, 280, 0, 0},
                    {388, 495, 0, 0}
            },
            {
                    {93, 82, 0, 0},
                    {379, 115, 0, 0},
                    {209, 406, 0, 0}
            },
            {
                    {303, 194, 0, 0},
                    {93, 361, 0, 0},
                    {226, 504, 0, 0}
            },
            {
                    {125, 304, 0, 0},
                    {351, 135, 0, 0},
                    {361, 456, 0, 0}
            },
            {
                    {255, 93, 0, 0},
                    {232, 287, 0, 0},
                    {221, 505, 0, 0}
            },
            {
                    {232, 126, 0, 0},
                    {124, 439, 0, 0},
                    {398, 396, 0, 0}
            },
            {
                    {122, 364, 0, 0},
                    {247, 111, 0, 0},
                    {361, 373, 0, 0}
            },
            {
                    {90, 291, 0, 0},
                    {265, 288, 0, 0},
                    {408, 284, 0, 0}
            },
            {
                    {390, 95, 0, 0},
                    {244, 297, 0, 0},
                    {85, 511, 0, 0}
            },
            {
                    {146, 126, 0, 0},
                    {329, 280, 0, 0},
                    {253, 510, 0, 0}
            },
            {
                    {108, 183, 0, 0},
                    {240, 329, 0, 0},
                    {376, 181, 0, 0},
                    {248, 509, 0, 0}
            },
            {
                    {86, 509, 0, 0},
                    {245, 193, 0, 0},
                    {403, 91, 0, 0},
                    {238, 411, 0, 0}
            },
            {
                    {293, 141, 0, 0},
                    {74, 219, 0, 0},
                    {182, 452, 0, 0},
                    {390, 372, 0, 0}
            },
            {
                    {110, 89, 0, 0},
                    {358, 230, 0, 0},
                    {110, 390, 0, 0},
                    {358, 510, 0, 0}
            },
            {
                    {136, 100, 0, 0},
                    {365, 148, 0, 0},
                    {210, 347, 0, 0},
                    {242, 510, 0, 0}
            },
            {
                    {233, 116, 0, 0},
                    {370, 300, 0, 0},
                    {243, 475, 0, 0},
                    {107, 301, 0, 0}
            },
            {
                    {244, 100, 0, 0},
                    {377, 220, 0, 0},
                    {330, 468, 0, 0},
                    {145, 323, 0, 0}
            },
            {
                    {223, 68, 0, 0},
                    {342, 294, 0, 0},
                    {238, 520, 0, 0},
                    {132, 295, 0, 0}
            },
            {
                    {88, 111, 0, 0},
                    {370, 100, 0, 0},
                    {290, 330, 0, 0},
                    {100, 475, 0, 0}
            },
            {
                    {232, 62, 0, 0},
                    {395, 352, 0, 0},
                    {94, 498, 0, 0},
                    {171, 285, 0, 0}
            },
            {
                    {243, 80, 0, 0},
                    {247, 305, 0, 0},
                    {237, 512, 0, 0}
            },
            {
                    {244, 113, 0, 0},
                    {247, 295, 0, 0},
                    {237, 512, 0, 0}
            },
            {
                    {160, 160, 0, 0},
                    {286, 348, 0, 0},
                    {370, 500, 0, 0}
            },
            {
                    {164, 91, 0, 0},
                    {247, 256, 0, 0},
                    {277, 484, 0, 0}
            },
            {
                    {295, 100, 0, 0},
                    {185, 300, 0, 0},
                    {265, 512, 0, 0}
            },
            {
                    {245, 111, 0, 0},
                    {90, 313, 0, 0},
                    {233, 460, 0, 0},
                    {393, 286, 0, 0}
            },
            {
                    {101, 101, 0, 0},
                    {137, 421, 0, 0},
                    {341, 188, 0, 0},
                    {381, 497, 0, 0}
            },
            {
                    {283, 104, 0, 0},
                    {109, 256, 0, 0},
                    {380, 361, 0, 0},
                    {203, 504, 0, 0}
            },
            {
                    {80, 65, 0, 0},
                    {238, 256, 0, 0},
                    {114, 463, 0, 0},
                    {381, 463, 0, 0}
            },
            {
                    {232, 122, 0, 0},
                    {80, 410, 0, 0},
                    {244, 481, 0, 0},
                    {401, 410, 0, 0}

            }
    };

    /**
     * Forty-eight boxed drawable ids. The first 25 are regular_shape thumbnails: six for three
     * photos, seven for four, six for five and six for six. The next 23 are gridstyle thumbnails:
     * six two-photo, four three-photo, three four-photo, four five-photo and six six-photo. The
     * order matches regularShapeRawIds name for name, so index 25 holds the first two-photo grid
     * in both lists. Because this is Integer[] and not int[], Arrays.asList turns it into a
     * 48-element List<Integer>.
     */
    public static Integer[] regularShapeThumbIds = {
            R.drawable.thumb_regular_shape3_01, R.drawable.thumb_regular_shape3_02,
            R.drawable.thumb_regular_shape3_03, R.drawable.thumb_regular_shape3_04,
            R.drawable.thumb_regular_shape3_05, R.drawable.thumb_regular_shape3_06,
            R.drawable.thumb_regular_shape4_01, R.drawable.thumb_regular_shape4_02,
            R.drawable.thumb_regular_shape4_03, R.drawable.thumb_regular_shape4_04,
            R.drawable.thumb_regular_shape4_05, R.drawable.thumb_regular_shape4_06,
            R.drawable.thumb_regular_shape4_07, R.drawable.thumb_regular_shape5_01,
            R.drawable.thumb_regular_shape5_02, R.drawable.thumb_regular_shape5_03,
            R.drawable.thumb_regular_shape5_04, R.drawable.thumb_regular_shape5_05,
            R.drawable.thumb_regular_shape5_06, R.drawable.thumb_regular_shape6_01,
            R.drawable.thumb_regular_shape6_02, R.drawable.thumb_regular_shape6_03,
            R.drawable.thumb_regular_shape6_04, R.drawable.thumb_regular_shape6_05,
            R.drawable.thumb_regular_shape6_06, R.drawable.gridstyle_two_photo_1_normal,
            R.drawable.gridstyle_two_photo_2_normal, R.drawable.gridstyle_two_photo_3_normal,
            R.drawable.gridstyle_two_photo_4_normal, R.drawable.gridstyle_two_photo_5_normal,
            R.drawable.gridstyle_two_photo_6_normal, R.drawable.gridstyle_three_photo_1_normal,
            R.drawable.gridstyle_three_photo_2_normal, R.drawable.gridstyle_three_photo_4_normal,
            R.drawable.gridstyle_three_photo_5_normal, R.drawable.gridstyle_four_photo_1_normal,
            R.drawable.gridstyle_four_photo_4_normal, R.drawable.gridstyle_four_photo_5_normal,
            R.drawable.gridstyle_five_photo_2_normal, R.drawable.gridstyle_five_photo_3_normal,
            R.drawable.gridstyle_five_photo_5_normal, R.drawable.gridstyle_five_photo_6_normal,
            R.drawable.gridstyle_six_photo_1_normal, R.drawable.gridstyle_six_photo_2_normal,
            R.drawable.gridstyle_six_photo_3_normal, R.drawable.gridstyle_six_photo_4_normal,
            R.drawable.gridstyle_six_photo_5_normal, R.drawable.gridstyle_six_photo_6_normal
    };

    /**
     * The raw ids that getTemplateLayout understands: 48 of them, grouped like
     * regularShapeThumbIds. Every element has a case in getTemplateLayout, so a lookup of any
     * element returns a non-null layout whose row count equals the photo count in its name. For
     * example, index 7 is regular_shape_new_4_02, which maps to regular4Layouts[1] with four rows,
     * and index 47 is gridtemplate_six_photo_6, which maps to sixPhotoLayouts[5] with six rows.
     */
    public static Integer[] regularShapeRawIds = {
            R.raw.regular_shape_new_3_01, R.raw.regular_shape_new_3_02, R.raw.regular_shape_new_3_03,
            R.raw.regular_shape_new_3_04, R.raw.regular_shape_new_3_05, R.raw.regular_shape_new_3_06,
            R.raw.regular_shape_new_4_01, R.raw.regular_shape_new_4_02, R.raw.regular_shape_new_4_03,
            R.raw.regular_shape_new_4_04, R.raw.regular_shape_new_4_05, R.raw.regular_shape_new_4_06,
            R.raw.regular_shape_new_4_07, R.raw.regular_shape_new_5_01, R.raw.regular_shape_new_5_02,
            R.raw.regular_shape_new_5_03, R.raw.regular_shape_new_5_04, R.raw.regular_shape_new_5_05,
            R.raw.regular_shape_new_5_06, R.raw.regular_shape_new_6_01, R.raw.regular_shape_new_6_02,
            R.raw.regular_shape_new_6_03, R.raw.regular_shape_new_6_04, R.raw.regular_shape_new_6_05,
            R.raw.regular_shape_new_6_06, R.raw.gridtemplate_two_photo_1, R.raw.gridtemplate_two_photo_2,
            R.raw.gridtemplate_two_photo_3, R.raw.gridtemplate_two_photo_4, R.raw.gridtemplate_two_photo_5,
            R.raw.gridtemplate_two_photo_6, R.raw.gridtemplate_three_photo_1, R.raw.gridtemplate_three_photo_2,
            R.raw.gridtemplate_three_photo_4, R.raw.gridtemplate_three_photo_5, R.raw.gridtemplate_four_photo_1,
            R.raw.gridtemplate_four_photo_4, R.raw.gridtemplate_four_photo_5, R.raw.gridtemplate_five_photo_2,
            R.raw.gridtemplate_five_photo_3, R.raw.gridtemplate_five_photo_5, R.raw.gridtemplate_five_photo_6,
            R.raw.gridtemplate_six_photo_1, R.raw.gridtemplate_six_photo_2, R.raw.gridtemplate_six_photo_3,
            R.raw.gridtemplate_six_photo_4, R.raw.gridtemplate_six_photo_5, R.raw.gridtemplate_six_photo_6
    };

    /**
     * Forty-eight boxed drawable ids. The first 23 are thumb_new_inregular_shape ids, split seven,
     * seven and nine for three, four and five. That split matches irregularShapeLayouts, which has
     * seven three-row, seven four-row and nine five-row entries. After them come btn ids 01 to 20
     * and 22 to 26. irregularShapeRawIds moves from 20 to 22 at the same spot, so positions stay
     * aligned: index 43 is btn_22 here and irregular__22 there.
     */
    public static Integer[] irregularThumbIds = {
            R.drawable.thumb_new_inregular_shape3_01, R.drawable.thumb_new_inregular_shape3_02,
            R.drawable.thumb_new_inregular_shape3_03, R.drawable.thumb_new_inregular_shape3_04,
            R.drawable.thumb_new_inregular_shape3_05, R.drawable.thumb_new_inregular_shape3_06,
            R.drawable.thumb_new_inregular_shape3_07, R.drawable.thumb_new_inregular_shape4_01,
            R.drawable.thumb_new_inregular_shape4_02, R.drawable.thumb_new_inregular_shape4_03,
            R.drawable.thumb_new_inregular_shape4_04, R.drawable.thumb_new_inregular_shape4_05,
            R.drawable.thumb_new_inregular_shape4_06, R.drawable.thumb_new_inregular_shape4_07,
            R.drawable.thumb_new_inregular_shape5_01, R.drawable.thumb_new_inregular_shape5_02,
            R.drawable.thumb_new_inregular_shape5_03, R.drawable.thumb_new_inregular_shape5_04,
            R.drawable.thumb_new_inregular_shape5_05, R.drawable.thumb_new_inregular_shape5_06,
            R.drawable.thumb_new_inregular_shape5_07, R.drawable.thumb_new_inregular_shape5_08,
            R.drawable.thumb_new_inregular_shape5_09, R.drawable.btn_01,
            R.drawable.btn_02, R.drawable.btn_03, R.drawable.btn_04,
            R.drawable.btn_05, R.drawable.btn_06, R.drawable.btn_07,
            R.drawable.btn_08, R.drawable.btn_09, R.drawable.btn_10,
            R.drawable.btn_11, R.drawable.btn_12, R.drawable.btn_13,
            R.drawable.btn_14, R.drawable.btn_15, R.drawable.btn_16,
            R.drawable.btn_17, R.drawable.btn_18, R.drawable.btn_19,
            R.drawable.btn_20, R.drawable.btn_22
            , R.drawable.btn_23, R.drawable.btn_24, R.drawable.btn_25, R.drawable.btn_26
    };

    /**
     * Forty-eight unboxed raw ids, each with a case in getIrregularLayout. Indices 0 to 22 are
     * irregular_shape_new_1 to 23 and resolve to irregularShapeLayouts at the same index. Indices
     * 23 to 47 are irregular__01 to 20 and 22 to 26 and resolve to irregularLayouts at their
     * number minus one. So index 23 gives irregularLayouts[0], while index 43 (irregular__22)
     * gives irregularLayouts[21]. From index 43 on, the array index and the layout index differ by
     * 22, not 23.
     */
    public static int[] irregularShapeRawIds = {
            R.raw.irregular_shape_new_1,
            R.raw.irregular_shape_new_2,
            R.raw.irregular_shape_new_3,
            R.raw.irregular_shape_new_4,
            R.raw.irregular_shape_new_5,
            R.raw.irregular_shape_new_6,
            R.raw.irregular_shape_new_7,
            R.raw.irregular_shape_new_8,
            R.raw.irregular_shape_new_9,
            R.raw.irregular_shape_new_10,
            R.raw.irregular_shape_new_11,
            R.raw.irregular_shape_new_12,
            R.raw.irregular_shape_new_13,
            R.raw.irregular_shape_new_14,
            R.raw.irregular_shape_new_15,
            R.raw.irregular_shape_new_16,
            R.raw.irregular_shape_new_17,
            R.raw.irregular_shape_new_18,
            R.raw.irregular_shape_new_19,
            R.raw.irregular_shape_new_20,
            R.raw.irregular_shape_new_21,
            R.raw.irregular_shape_new_22,
            R.raw.irregular_shape_new_23,
            R.raw.irregular__01,
            R.raw.irregular__02,
            R.raw.irregular__03,
            R.raw.irregular__04,
            R.raw.irregular__05,
            R.raw.irregular__06,
            R.raw.irregular__07,
            R.raw.irregular__08,
            R.raw.irregular__09,
            R.raw.irregular__10,
            R.raw.irregular__11,
            R.raw.irregular__12,
            R.raw.irregular__13,
            R.raw.irregular__14,
            R.raw.irregular__15,
            R.raw.irregular__16,
            R.raw.irregular__17,
            R.raw.irregular__18,
            R.raw.irregular__19,
            R.raw.irregular__20,
            R.raw.irregular__22,
            R.raw.irregular__23,
            R.raw.irregular__24,
            R.raw.irregular__25,
            R.raw.irregular__26
    };

    /*
    * 3 Photos
    * */
    static float[][][] regular3Layouts = {
            {
                    {240, 80, 480, 160},
                    {120, 370, 240, 440},
                    {360, 370, 240, 440}
            }, {
            {168, 212, 324, 448},
            {404, 300, 160, 600},
            {166, 518, 322, 165}
    }, {
            {150, 300, 300, 600},
            {380, 145, 200, 300},
            {380, 445, 200, 300}
    }, {
            {120, 230, 240, 430},
            {360, 230, 240, 430},
            {240, 516, 480, 170}
    }, {
            {240, 135, 480, 270},
            {120, 415, 240, 330},
            {360, 415, 240, 330},
    }, {
            {70, 300, 130, 600},
            {304, 150, 350, 300},
            {304, 440, 350, 300},}
    };

    /*
    * 4 photos
    * */
    static float[][][] regular4Layouts = {
            {
                    {64, 239, 130, 480},
                    {307, 66, 345, 130},
                    {300, 311, 345, 350},
                    {240, 535, 480, 105},
            }, {
            {236, 200, 475, 400},
            {79, 501, 158, 190},
            {236, 501, 158, 190},
            {398, 501, 158, 190},
    }, {
            {89, 146, 170, 300},
            {321, 146, 300, 300},
            {158, 434, 300, 300},
            {394, 441, 170, 300},
    }, {
            {121, 116, 240, 248},
            {360, 172, 240, 350},
            {121, 424, 240, 350},
            {360, 480, 240, 248},
    }, {
            {100, 100, 200, 200},
            {100, 300, 200, 200},
            {100, 500, 200, 200},
            {340, 300, 280, 600},
    }, {
            {54, 300, 120, 600},
            {240, 140, 240, 300},
            {240, 456, 240, 300},
            {414, 300, 120, 600},
    }, {
            {167, 224, 326, 440},
            {400, 224, 150, 440},
            {170, 510, 326, 150},
            {400, 510, 150, 150},
    },
    };

    /*
    * 5 Photos
    * */
    static float[][][] regular5Layouts = {
            {
                    {60, 150, 125, 300},
                    {414, 150, 125, 300},
                    {60, 450, 125, 300},
                    {414, 450, 125, 300},
                    {240, 300, 220, 300},
            }, {
            {120, 87, 240, 180},
            {360, 87, 240, 180},
            {240, 300, 480, 230},
            {120, 506, 240, 180},
            {360, 506, 240, 180},
    }, {
            {240, 80, 480, 180},
            {74, 290, 160, 220},
            {234, 290, 160, 220},
            {384, 290, 160, 220},
            {240, 500, 480, 180},
    }, {
            {116, 182, 240, 360},
            {344, 182, 240, 360},
            {77, 480, 160, 235},
            {236, 480, 160, 235},
            {394, 480, 160, 235},
    }, {
            {143, 218, 280, 430},
            {143, 514, 280, 168},
            {380, 74, 200, 150},
            {380, 240, 200, 180},
            {380, 460, 200, 260},
    }, {
            {56, 225, 118, 436},
            {289, 76, 364, 160},
            {240, 300, 250, 270},
            {424, 356, 118, 436},
            {185, 506, 368, 160},
    },
    };

    /*
    * 6 Photos
    * */
    static float[][][] regular6Layouts = {
            {
                    {70, 100, 140, 200},
                    {70, 290, 140, 190},
                    {70, 490, 140, 206},
                    {300, 54, 336, 122},
                    {300, 297, 336, 336},
                    {300, 530, 336, 136},
            }, {
            {80, 100, 160, 200},
            {316, 97, 316, 200},
            {118, 302, 236, 190},
            {360, 302, 236, 190},
            {162, 496, 326, 186},
            {402, 496, 150, 186},
    }, {
            {80, 100, 160, 200},
            {240, 100, 160, 200},
            {400, 100, 160, 200},
            {120, 300, 240, 200},
            {360, 300, 240, 200},
            {240, 500, 480, 186},
    }, {
            {120, 100, 240, 200},
            {360, 100, 240, 200},
            {240, 300, 480, 186},
            {80, 500, 160, 200},
            {240, 500, 160, 200},
            {400, 500, 160, 200},
    }, {
            {160, 204, 320, 406},
            {400, 106, 160, 200},
            {400, 295, 160, 194},
            {400, 500, 160, 194},
            {80, 500, 160, 194},
            {240, 500, 160, 194},
    }, {
            {80, 200, 160, 420},
            {240, 200, 160, 420},
            {400, 200, 160, 420},
            {80, 500, 160, 180},
            {240, 500, 160, 180},
            {400, 500, 160, 180},
    },
    };

    /*
    * Two Photos
    * */
    static float[][][] twoPhotoLayouts = {
            {
                    {124, 301, 221, 577}, {358, 301, 221, 577}
            },
            {
                    {102, 301, 177, 577}, {336, 301, 265, 577}
            },
            {
                    {144, 301, 265, 577}, {378, 301, 177, 577}
            },
            {
                    {239, 219, 456, 416}, {239, 513, 456, 145}
            },
            {
                    {239, 86, 456, 145}, {239, 380, 456, 416}
            },
            {
                    {239, 153, 456, 279}, {239, 447, 456, 282}
            }
    };

    /*
    * Three Photos
    * */
    static float[][][] threePhotoLayouts = {
            {
                    {73, 301, 120, 577}, {245, 301, 198, 577}, {413, 301, 111, 577}
            },
            {
                    {86, 301, 146, 577}, {238, 301, 131, 577}, {392, 301, 152, 577}
            }, {
            {73, 301, 120, 577}, {205, 301, 118, 577}, {373, 301, 197, 577}
    }, {
            {239, 106, 456, 181}, {239, 302, 456, 185}, {239, 498, 456, 181}
    }, {
            {239, 74, 456, 118}, {239, 301, 456, 309}, {239, 528, 456, 120}
    }, {
            {239, 74, 456, 118}, {239, 202, 456, 111}, {239, 430, 456, 318}
    }
    };

    /**
     * Four Photo
     ***/
    static float[][][] fourPhotoLayouts = {
            {
                    {124, 152, 221, 280}, {358, 152, 221, 280}, {124, 447, 221, 284}, {358, 447, 221, 284}
            },
            {
                    {66, 301, 105, 577}, {184, 301, 105, 577}, {300, 301, 100, 577}, {416, 301, 105, 577}
            },
            {
                    {241, 80, 457, 139}, {241, 233, 457, 140}, {241, 381, 457, 130}, {241, 523, 457, 127}
            },
            {
                    {84, 229, 144, 435}, {239, 229, 140, 435}, {396, 229, 146, 435}, {241, 523, 457, 127}
            },
            {
                    {77, 301, 127, 577}, {311, 109, 315, 193}, {311, 295, 315, 154}, {311, 487, 315, 204}
            },
            {
                    {154, 91, 279, 160}, {154, 386, 281, 407}, {388, 91, 160, 157}, {388, 386, 160, 407}
            }
    };

    /**
     * FIve Photo
     ***/
    static float[][][] fivePhotoLayouts = {
            {
                    {51, 299, 78, 575}, {143, 299, 80, 575}, {236, 299, 80, 575}, {329, 299, 80, 575}, {426, 299, 86, 575}
            },
            {
                    {87, 225, 149, 427}, {322, 81, 295, 140}, {322, 230, 295, 131}, {322, 373, 295, 130}, {241, 519, 457, 135}
            },
            {
                    {88, 299, 149, 575}, {322, 72, 295, 121}, {242, 292, 136, 293}, {397, 292, 145, 293}, {322, 519, 295, 135}
            },
            {
                    {241, 60, 457, 98}, {241, 177, 457, 109}, {241, 299, 457, 109}, {241, 422, 457, 109}, {241, 538, 457, 97}
            },
            {
                    {119, 154, 214, 287}, {119, 449, 214, 275}, {354, 83, 230, 144}, {354, 301, 230, 267}, {354, 517, 230, 138}
            },
            {
                    {74, 212, 122, 402}, {242, 105, 184, 187}, {242, 312, 184, 201}, {408, 212, 122, 402}, {241, 506, 457, 160}
            }
    };
    /**
     * Six Photo
     ***/
    static float[][][] sixPhotoLayouts = {
            {
                    {122, 100, 220, 178}, {122, 297, 220, 191}, {122, 496, 220, 180},
                    {357, 100, 224, 178}, {357, 297, 224, 191}, {357, 496, 224, 180}
            },
            {
                    {89, 152, 155, 282}, {250, 152, 140, 282}, {401, 152, 136, 282},
                    {89, 446, 155, 280}, {250, 446, 140, 280}, {401, 446, 136, 280}
            },
            {
                    {56, 213, 88, 405}, {153, 213, 79, 405}, {245, 213, 79, 405},
                    {338, 213, 79, 405}, {430, 213, 79, 405}, {241, 508, 457, 157}
            },
            {
                    {122, 106, 220, 190}, {122, 400, 220, 372}, {357, 77, 224, 133},
                    {357, 224, 224, 133}, {357, 370, 224, 133}, {357, 518, 224, 136}
            },
            {
                    {122, 77, 224, 133}, {122, 224, 224, 133}, {122, 370, 224, 133},
                    {122, 518, 224, 136}, {357, 106, 220, 190}, {357, 400, 220, 372},
            },
            {
                    {73, 147, 121, 273}, {210, 147, 127, 273}, {143, 442, 262, 289},
                    {378, 98, 182, 174}, {378, 303, 182, 210}, {378, 504, 182, 165}
            }
    };

    /**
     * Forty-eight boxed drawable ids: 18 thumb_new_shape ids, then btngrid01 to btngrid30.
     * shapeRawIds holds 18 shape_new ids and then 30 shapes ids in the same order, so index 18 is
     * btngrid01 here and shapes_01 there.
     */
    public static Integer[] shapeThumbIds = {
            R.drawable.thumb_new_shape_01, R.drawable.thumb_new_shape_02, R.drawable.thumb_new_shape_03,
            R.drawable.thumb_new_shape_04, R.drawable.thumb_new_shape_05, R.drawable.thumb_new_shape_06,
            R.drawable.thumb_new_shape_07, R.drawable.thumb_new_shape_08, R.drawable.thumb_new_shape_09,
            R.drawable.thumb_new_shape_10, R.drawable.thumb_new_shape_11, R.drawable.thumb_new_shape_12,
            R.drawable.thumb_new_shape_13, R.drawable.thumb_new_shape_14, R.drawable.thumb_new_shape_15,
            R.drawable.thumb_new_shape_16, R.drawable.thumb_new_shape_17, R.drawable.thumb_new_shape_18,
            R.drawable.btngrid01, R.drawable.btngrid02,
            R.drawable.btngrid03, R.drawable.btngrid04, R.drawable.btngrid05, R.drawable.btngrid06,
            R.drawable.btngrid07, R.drawable.btngrid08, R.drawable.btngrid09, R.drawable.btngrid10,
            R.drawable.btngrid11, R.drawable.btngrid12, R.drawable.btngrid13, R.drawable.btngrid14,
            R.drawable.btngrid15, R.drawable.btngrid16, R.drawable.btngrid17, R.drawable.btngrid18,
            R.drawable.btngrid19, R.drawable.btngrid20, R.drawable.btngrid21, R.drawable.btngrid22,
            R.drawable.btngrid23, R.drawable.btngrid24, R.drawable.btngrid25, R.drawable.btngrid26,
            R.drawable.btngrid27, R.drawable.btngrid28, R.drawable.btngrid29, R.drawable.btngrid30
    };


    /**
     * Every element has a case in getShapeLayout. Indices 0 to 17 resolve to shapeLayouts at the
     * same index, and indices 18 to 47 resolve to shapesLayouts at the index minus 18. For
     * example, index 30 is shapes_13, which gives shapesLayouts[12], a three-row layout.
     */
    public static int[] shapeRawIds = {
            R.raw.shape_new_01, R.raw.shape_new_02, R.raw.shape_new_03,
            R.raw.shape_new_04, R.raw.shape_new_05, R.raw.shape_new_06,
            R.raw.shape_new_07, R.raw.shape_new_08, R.raw.shape_new_09,
            R.raw.shape_new_10, R.raw.shape_new_11, R.raw.shape_new_12,
            R.raw.shape_new_13, R.raw.shape_new_14, R.raw.shape_new_15,
            R.raw.shape_new_16, R.raw.shape_new_17, R.raw.shape_new_18,
            R.raw.shapes_01,
            R.raw.shapes_02, R.raw.shapes_03, R.raw.shapes_04,
            R.raw.shapes_05, R.raw.shapes_06, R.raw.shapes_07,
            R.raw.shapes_08, R.raw.shapes_09, R.raw.shapes_10,
            R.raw.shapes_11, R.raw.shapes_12, R.raw.shapes_13,
            R.raw.shapes_14, R.raw.shapes_15, R.raw.shapes_16,
            R.raw.shapes_17, R.raw.shapes_18, R.raw.shapes_19,
            R.raw.shapes_20, R.raw.shapes_21, R.raw.shapes_22,
            R.raw.shapes_23, R.raw.shapes_24, R.raw.shapes_25,
            R.raw.shapes_26, R.raw.shapes_27, R.raw.shapes_28,
            R.raw.shapes_29, R.raw.shapes_30

    };

    /**
     * Eighteen layouts, package-private, reached through getShapeLayout by the shape_new ids; the
     * existing number markers give zero-based indices. Row counts vary. Eight entries have five
     * rows (0 to 4, 6, 10, 17), three have four (5, 8, 9), one has six (7), four have three (11,
     * 14 to 16) and two have two (12, 13). A trailing comma inside braces, as in entry 5, adds no
     * row. Entries 1 and 2, 3 and 4, and 15 and 16 hold equal numbers but are separate objects, so
     * editing one leaves the other unchanged.
     */
    static float[][][] shapeLayouts = {
            {
                    {234, 50, 0, 0},
                    {434, 284, 0, 0},
                    {234, 536, 0, 0},
                    {20, 284, 0, 0},
                    {240, 284, 0, 0}
            },
            {
                    {100, 110, 0, 0},
                    {360, 110, 0, 0},
                    {100, 460, 0, 0},
                    {360, 460, 0, 0},
                    {230, 290, 0, 0}
            },
            {
                    {100, 110, 0, 0},
                    {360, 110, 0, 0},
                    {100, 460, 0, 0},
                    {360, 460, 0, 0},
                    {230, 290, 0, 0}
            },
            //3
            {
                    {100, 110, 0, 0},
                    {360, 110, 0, 0},
                    {90, 480, 0, 0},
                    {370, 480, 0, 0},
                    {230, 290, 0, 0}
            },
            {
                    {100, 110, 0, 0},
                    {360, 110, 0, 0},
                    {90, 480, 0, 0},
                    {370, 480, 0, 0},
                    {230, 290, 0, 0}
            },
            //5
            {
                    {134, 170, 0, 0},
                    {340, 170, 0, 0},
                    {340, 390, 0, 0},
                    {134, 390, 0, 0},},
            {
                    {112, 246, 0, 0},
                    {264, 172, 0, 0},
                    {392, 290, 0, 0},
                    {310, 454, 0, 0},
                    {136, 420, 0, 0},
            }, {
            {152, 103, 0, 0},
            {382, 132, 0, 0},
            {399, 425, 0, 0},
            {166, 494, 0, 0},
            {71, 294, 0, 0},
            {240, 300, 0, 0}
    }, {
            {240, 150, 0, 0},
            {100, 300, 0, 0},
            {370, 300, 0, 0},
            {240, 460, 0, 0},
    }, {
            {126, 174, 0, 0},
            {344, 174, 0, 0},
            {348, 404, 0, 0},
            {140, 404, 0, 0}
    },//10
            {
                    {240, 140, 0, 0},
                    {386, 296, 0, 0},
                    {240, 444, 0, 0},
                    {100, 296, 0, 0},
                    {240, 296, 0, 0}
            },
            {
                    {240, 162, 0, 0},
                    {120, 420, 0, 0},
                    {350, 420, 0, 0}
            }, {
            {236, 154, 0, 0},
            {236, 412, 0, 0}
    }, {
            {230, 150, 0, 0},
            {230, 420, 0, 0}
    }, {
            {240, 66, 0, 0},
            {240, 300, 0, 0},
            {240, 520, 0, 0}
    },//15
            {
                    {240, 66, 0, 0},
                    {230, 280, 0, 0},
                    {240, 520, 0, 0}
            },
            {
                    {240, 66, 0, 0},
                    {230, 280, 0, 0},
                    {240, 520, 0, 0}
            },
            {
                    {142, 96, 0, 0},
                    {350, 170, 0, 0},
                    {67, 293, 0, 0},
                    {350, 414, 0, 0},
                    {143, 504, 0, 0}
            }
    };

    /**
     * Thirty layouts, package-private, reached through getShapeLayout by shapes_01 to shapes_30 at
     * the suffix minus one; the markers give zero-based indices. Most entries have three rows, and
     * seven have four: indices 18 to 21, 24, 27 and 28. Every row has zeros in its last two slots.
     * Rows follow no common sort: in entry 3 the second value falls from 500 to 70, while its
     * neighbours rise, so code must not assume any row order.
     */
    static float[][][] shapesLayouts = {
            {
                    {232, 45, 0, 0},
                    {232, 289, 0, 0},
                    {232, 506, 0, 0},},
            {
                    {58, 70, 0, 0},
                    {229, 289, 0, 0},
                    {390, 500, 0, 0},
            }, {
            {226, 86, 0, 0},
            {226, 307, 0, 0},
            {226, 518, 0, 0},}, {
            {240, 500, 0, 0},
            {240, 291, 0, 0},
            {240, 70, 0, 0},
    }, {
            {60, 70, 0, 0},
            {231, 297, 0, 0},
            {390, 500, 0, 0}
    },
            //5
            {
                    {255, 70, 0, 0},
                    {255, 315, 0, 0},
                    {250, 490, 0, 0}
            }, {
            {380, 80, 0, 0},
            {230, 291, 0, 0},
            {90, 490, 0, 0}
    }, {
            {235, 60, 0, 0},
            {225, 294, 0, 0},
            {230, 510, 0, 0}
    },
            {
                    {64, 62, 0, 0},
                    {235, 280, 0, 0},
                    {401, 520, 0, 0}
            },
            {
                    {242, 66, 0, 0},
                    {232, 272, 0, 0},
                    {232, 486, 0, 0}
            },
            //10
            {
                    {211, 61, 0, 0},
                    {190, 245, 0, 0},
                    {208, 488, 0, 0}
            },
            {
                    {80, 63, 0, 0},
                    {230, 288, 0, 0},
                    {380, 518, 0, 0}
            },
            {
                    {115, 72, 0, 0},
                    {230, 284, 0, 0},
                    {360, 515, 0, 0}
            },
            {
                    {380, 97, 0, 0},
                    {232, 301, 0, 0},
                    {80, 500, 0, 0}
            },
            {
                    {110, 154, 0, 0},
                    {132, 388, 0, 0},
                    {353, 303, 0, 0}
            },
            //15
            {
                    {83, 83, 0, 0},
                    {237, 303, 0, 0},
                    {364, 485, 0, 0}
            },
            {
                    {83, 115, 0, 0},
                    {227, 281, 0, 0},
                    {384, 511, 0, 0}
            },
            {
                    {108, 461, 0, 0},
                    {238, 205, 0, 0},
                    {375, 461, 0, 0}
            },
            {
                    {86, 80, 0, 0},
                    {388, 80, 0, 0},
                    {230, 157, 0, 0},
                    {230, 425, 0, 0}
            },
            {
                    {70, 80, 0, 0},
                    {239, 267, 0, 0},
                    {400, 80, 0, 0},
                    {240, 520, 0, 0}
            },
            //20
            {
                    {234, 92, 0, 0},
                    {385, 403, 0, 0},
                    {86, 409, 0, 0},
                    {226, 274, 0, 0}
            },
            {
                    {250, 69, 0, 0},
                    {124, 307, 0, 0},
                    {357, 306, 0, 0},
                    {257, 527, 0, 0}
            },
            {
                    {234, 85, 0, 0},
                    {233, 290, 0, 0},
                    {234, 495, 0, 0}
            },
            {
                    {345, 123, 0, 0},
                    {156, 329, 0, 0},
                    {345, 497, 0, 0}

            },
            {
                    {82, 130, 0, 0},
                    {233, 283, 0, 0},
                    {237, 505, 0, 0},
                    {386, 120, 0, 0}
            },
            {
                    {100, 100, 0, 0},
                    {230, 300, 0, 0},
                    {375, 490, 0, 0}
            },
            {
                    {366, 90, 0, 0},
                    {232, 293, 0, 0},
                    {77, 507, 0, 0}
            },
            {
                    {236, 91, 0, 0},
                    {157, 304, 0, 0},
                    {395, 306, 0, 0},
                    {228, 515, 0, 0}
            },
            {
                    {91, 96, 0, 0},
                    {234, 297, 0, 0},
                    {379, 96, 0, 0},
                    {228, 515, 0, 0}
            },
            {
                    {232, 135, 0, 0},
                    {232, 360, 0, 0},
                    {232, 519, 0, 0}
            }
    };


    /**
     * Maps a raw id from the regular or grid families to its layout, with one case per id.
     * Throughout, the table is picked by the words in the id name, and the index is the number at
     * the end of the name minus one. For example, regular_shape_new_5_03 goes to
     * regular5Layouts[2] and gridtemplate_four_photo_4 to fourPhotoLayouts[3]. The result is the
     * table's own row array, not a copy, and no other state is read or changed.
     */
    public static float[][] getTemplateLayout(int regularRawItem) {
        // Stays null when no case matches, since the switch has no default branch, and that null
        // is what the caller gets back.
        float[][] templateLayouts = null;
        // Case labels must be compile-time constants, so this compiles only while the R.raw fields
        // are final constants; each id name appears in exactly one case.
        switch (regularRawItem) {
            // The four-photo cases come before the three-photo ones, but case order has no effect
            // because every label is distinct and every case ends in break. regular4Layouts has
            // seven four-row entries, so suffixes 01 to 07 take indices 0 to 6. For example,
            // regular_shape_new_4_05 lands on index 4, whose last row is {340, 300, 280, 600}.
            case R.raw.regular_shape_new_4_01:
                templateLayouts = regular4Layouts[0];
                break;
            case R.raw.regular_shape_new_4_02:
                templateLayouts = regular4Layouts[1];
                break;
            case R.raw.regular_shape_new_4_03:
                templateLayouts = regular4Layouts[2];
                break;
            case R.raw.regular_shape_new_4_04:
                templateLayouts = regular4Layouts[3];
                break;
            case R.raw.regular_shape_new_4_05:
                templateLayouts = regular4Layouts[4];
                break;
            case R.raw.regular_shape_new_4_06:
                templateLayouts = regular4Layouts[5];
                break;
            case R.raw.regular_shape_new_4_07:
                templateLayouts = regular4Layouts[6];
                break;
            // regular3Layouts has six three-row entries, reached by suffixes 01 to 06 at indices 0
            // to 5. Entries 4 and 5 end with a comma before their closing brace, which Java
            // ignores, so they still hold three rows each.
            case R.raw.regular_shape_new_3_01:
                templateLayouts = regular3Layouts[0];
                break;
            case R.raw.regular_shape_new_3_02:
                templateLayouts = regular3Layouts[1];
                break;
            case R.raw.regular_shape_new_3_03:
                templateLayouts = regular3Layouts[2];
                break;
            case R.raw.regular_shape_new_3_04:
                templateLayouts = regular3Layouts[3];
                break;
            case R.raw.regular_shape_new_3_05:
                templateLayouts = regular3Layouts[4];
                break;
            case R.raw.regular_shape_new_3_06:
                templateLayouts = regular3Layouts[5];
                break;
            // regular5Layouts holds six five-row entries; suffixes 01 to 06 give indices 0 to 5.
            // For example, regular_shape_new_5_02 gives index 1, whose third row is {240, 300,
            // 480, 230}.
            case R.raw.regular_shape_new_5_01:
                templateLayouts = regular5Layouts[0];
                break;
            case R.raw.regular_shape_new_5_02:
                templateLayouts = regular5Layouts[1];
                break;
            case R.raw.regular_shape_new_5_03:
                templateLayouts = regular5Layouts[2];
                break;
            case R.raw.regular_shape_new_5_04:
                templateLayouts = regular5Layouts[3];
                break;
            case R.raw.regular_shape_new_5_05:
                templateLayouts = regular5Layouts[4];
                break;
            case R.raw.regular_shape_new_5_06:
                templateLayouts = regular5Layouts[5];
                break;
            // regular6Layouts holds six six-row entries, all reached here through suffixes 01 to
            // 06. In entry 2, the first three rows share the values 160 and 200 in their last two
            // slots, and only their first value differs: 80, 240 and 400.
            case R.raw.regular_shape_new_6_01:
                templateLayouts = regular6Layouts[0];
                break;
            case R.raw.regular_shape_new_6_02:
                templateLayouts = regular6Layouts[1];
                break;
            case R.raw.regular_shape_new_6_03:
                templateLayouts = regular6Layouts[2];
                break;
            case R.raw.regular_shape_new_6_04:
                templateLayouts = regular6Layouts[3];
                break;
            case R.raw.regular_shape_new_6_05:
                templateLayouts = regular6Layouts[4];
                break;
            case R.raw.regular_shape_new_6_06:
                templateLayouts = regular6Layouts[5];
                break;
            // twoPhotoLayouts has six two-row entries; gridtemplate_two_photo_1 to _6 give indices
            // 0 to 5. Entries 1 and 2 mirror each other's widths: entry 1 has third values 177
            // then 265, and entry 2 has 265 then 177.
            case R.raw.gridtemplate_two_photo_1:
                templateLayouts = twoPhotoLayouts[0];
                break;
            case R.raw.gridtemplate_two_photo_2:
                templateLayouts = twoPhotoLayouts[1];
                break;
            case R.raw.gridtemplate_two_photo_3:
                templateLayouts = twoPhotoLayouts[2];
                break;
            case R.raw.gridtemplate_two_photo_4:
                templateLayouts = twoPhotoLayouts[3];
                break;
            case R.raw.gridtemplate_two_photo_5:
                templateLayouts = twoPhotoLayouts[4];
                break;
            case R.raw.gridtemplate_two_photo_6:
                templateLayouts = twoPhotoLayouts[5];
                break;
            // threePhotoLayouts has six three-row entries, and each case here uses its name's
            // suffix minus one, so _1 gives 0, _4 gives 3 and _6 gives 5. For example,
            // gridtemplate_three_photo_5 reaches index 4, whose middle row is {239, 301, 456,
            // 309}.
            case R.raw.gridtemplate_three_photo_1:
                templateLayouts = threePhotoLayouts[0];
                break;
            case R.raw.gridtemplate_three_photo_2:
                templateLayouts = threePhotoLayouts[1];
                break;
            case R.raw.gridtemplate_three_photo_4:
                templateLayouts = threePhotoLayouts[3];
                break;
            case R.raw.gridtemplate_three_photo_5:
                templateLayouts = threePhotoLayouts[4];
                break;
            case R.raw.gridtemplate_three_photo_6:
                templateLayouts = threePhotoLayouts[5];
                break;
            // fourPhotoLayouts has six four-row entries; suffixes 1, 4 and 5 give indices 0, 3 and
            // 4. Index 3 ends with the row {241, 523, 457, 127}, which also ends index 2, but
            // these are two separate array objects that happen to hold equal numbers.
            case R.raw.gridtemplate_four_photo_1:
                templateLayouts = fourPhotoLayouts[0];
                break;
            case R.raw.gridtemplate_four_photo_4:
                templateLayouts = fourPhotoLayouts[3];
                break;
            case R.raw.gridtemplate_four_photo_5:
                templateLayouts = fourPhotoLayouts[4];
                break;
            // fivePhotoLayouts holds six five-row entries; suffixes 2 to 6 give indices 1 to 5.
            // For example, gridtemplate_five_photo_4 gives index 3, whose five rows all begin with
            // 241 and differ in their second value, from 60 up to 538.
            case R.raw.gridtemplate_five_photo_2:
                templateLayouts = fivePhotoLayouts[1];
                break;
            case R.raw.gridtemplate_five_photo_3:
                templateLayouts = fivePhotoLayouts[2];
                break;
            case R.raw.gridtemplate_five_photo_4:
                templateLayouts = fivePhotoLayouts[3];
                break;
            case R.raw.gridtemplate_five_photo_5:
                templateLayouts = fivePhotoLayouts[4];
                break;
            case R.raw.gridtemplate_five_photo_6:
                templateLayouts = fivePhotoLayouts[5];
                break;
            // sixPhotoLayouts has six six-row entries, and all six suffixes have cases. Entry 4
            // holds entry 3's rows in a different order with the first values 122 and 357
            // exchanged: entry 3's row {357, 77, 224, 133} appears in entry 4 as {122, 77, 224,
            // 133}.
            case R.raw.gridtemplate_six_photo_1:
                templateLayouts = sixPhotoLayouts[0];
                break;
            case R.raw.gridtemplate_six_photo_2:
                templateLayouts = sixPhotoLayouts[1];
                break;
            case R.raw.gridtemplate_six_photo_3:
                templateLayouts = sixPhotoLayouts[2];
                break;
            case R.raw.gridtemplate_six_photo_4:
                templateLayouts = sixPhotoLayouts[3];
                break;
            case R.raw.gridtemplate_six_photo_5:
                templateLayouts = sixPhotoLayouts[4];
                break;
            case R.raw.gridtemplate_six_photo_6:
                templateLayouts = sixPhotoLayouts[5];
                break;

        }
        // Returns the shared inner array itself, or null when the id had no case. Passing
        // R.raw.shapes_01 here, for example, gives null, because shape ids are handled by
        // getShapeLayout. A caller that indexes into the result without a null check fails with
        // NullPointerException for such ids.
        return templateLayouts;
    }


    /**
     * Follows the same pattern as getTemplateLayout for the two irregular families.
     * irregular_shape_new_N resolves to irregularShapeLayouts[N - 1] for N from 1 to 23, and
     * irregular__NN resolves to irregularLayouts[NN - 1] for NN from 01 to 30. Regular, grid or
     * shape ids match no case and give null. The result is the live inner array of a public table,
     * so writing to it changes what later lookups return.
     */
    public static float[][] getIrregularLayout(int irregularRawItem) {

        // Stays null unless a case below assigns it, because there is no default branch.
        float[][] templateLayouts = null;
        // Switches on the raw id value; the labels are final R.raw constants, and each appears
        // once.
        switch (irregularRawItem) {
            // irregularShapeLayouts holds 23 public entries with zeros in the last two slots of
            // every row. Entries 0 to 6 have three rows, 7 to 13 have four and 14 to 22 have five.
            // Each irregular_shape_new_N case uses index N - 1, so irregular_shape_new_1 gets the
            // three-row entry starting {106, 97, 0, 0}.
            case R.raw.irregular_shape_new_1:
                templateLayouts = irregularShapeLayouts[0];
                break;
            case R.raw.irregular_shape_new_2:
                templateLayouts = irregularShapeLayouts[1];
                break;
            case R.raw.irregular_shape_new_3:
                templateLayouts = irregularShapeLayouts[2];
                break;
            case R.raw.irregular_shape_new_4:
                templateLayouts = irregularShapeLayouts[3];
                break;
            case R.raw.irregular_shape_new_5:
                templateLayouts = irregularShapeLayouts[4];
                break;
            case R.raw.irregular_shape_new_6:
                templateLayouts = irregularShapeLayouts[5];
                break;
            case R.raw.irregular_shape_new_7:
                templateLayouts = irregularShapeLayouts[6];
                break;
            // irregular_shape_new_8 gives index 7, the first four-row entry, whose rows begin with
            // 240, 240, 100 and 360.
            case R.raw.irregular_shape_new_8:
                templateLayouts = irregularShapeLayouts[7];
                break;
            case R.raw.irregular_shape_new_9:
                templateLayouts = irregularShapeLayouts[8];
                break;
            case R.raw.irregular_shape_new_10:
                templateLayouts = irregularShapeLayouts[9];
                break;
            case R.raw.irregular_shape_new_11:
                templateLayouts = irregularShapeLayouts[10];
                break;
            case R.raw.irregular_shape_new_12:
                templateLayouts = irregularShapeLayouts[11];
                break;
            case R.raw.irregular_shape_new_13:
                templateLayouts = irregularShapeLayouts[12];
                break;
            case R.raw.irregular_shape_new_14:
                templateLayouts = irregularShapeLayouts[13];
                break;
            // irregular_shape_new_15 gives index 14, the first five-row entry. Its first row is
            // {134, 76, 0, 0}, and its fifth is {243, 300, 0, 0}.
            case R.raw.irregular_shape_new_15:
                templateLayouts = irregularShapeLayouts[14];
                break;
            case R.raw.irregular_shape_new_16:
                templateLayouts = irregularShapeLayouts[15];
                break;
            case R.raw.irregular_shape_new_17:
                templateLayouts = irregularShapeLayouts[16];
                break;
            case R.raw.irregular_shape_new_18:
                templateLayouts = irregularShapeLayouts[17];
                break;
            case R.raw.irregular_shape_new_19:
                templateLayouts = irregularShapeLayouts[18];
                break;
            case R.raw.irregular_shape_new_20:
                templateLayouts = irregularShapeLayouts[19];
                break;
            case R.raw.irregular_shape_new_21:
                templateLayouts = irregularShapeLayouts[20];
                break;
            case R.raw.irregular_shape_new_22:
                templateLayouts = irregularShapeLayouts[21];
                break;
            case R.raw.irregular_shape_new_23:
                templateLayouts = irregularShapeLayouts[22];
                break;
            // Here the second table begins: irregular__NN maps to irregularLayouts[NN - 1].
            // irregular__01 gets the three-row entry starting {108, 95, 0, 0}.
            case R.raw.irregular__01:
                templateLayouts = irregularLayouts[0];
                break;
            case R.raw.irregular__02:
                templateLayouts = irregularLayouts[1];
                break;
            case R.raw.irregular__03:
                templateLayouts = irregularLayouts[2];
                break;
            case R.raw.irregular__04:
                templateLayouts = irregularLayouts[3];
                break;
            case R.raw.irregular__05:
                templateLayouts = irregularLayouts[4];
                break;
            case R.raw.irregular__06:
                templateLayouts = irregularLayouts[5];
                break;
            case R.raw.irregular__07:
                templateLayouts = irregularLayouts[6];
                break;
            case R.raw.irregular__08:
                templateLayouts = irregularLayouts[7];
                break;
            case R.raw.irregular__09:
                templateLayouts = irregularLayouts[8];
                break;
            case R.raw.irregular__10:
                templateLayouts = irregularLayouts[9];
                break;
            // irregular__11 gives index 10, where irregularLayouts switches from three rows to
            // four, so callers that expect a fixed row count break from here on.
            case R.raw.irregular__11:
                templateLayouts = irregularLayouts[10];
                break;
            case R.raw.irregular__12:
                templateLayouts = irregularLayouts[11];
                break;
            case R.raw.irregular__13:
                templateLayouts = irregularLayouts[12];
                break;
            case R.raw.irregular__14:
                templateLayouts = irregularLayouts[13];
                break;
            case R.raw.irregular__15:
                templateLayouts = irregularLayouts[14];
                break;
            case R.raw.irregular__16:
                templateLayouts = irregularLayouts[15];
                break;
            case R.raw.irregular__17:
                templateLayouts = irregularLayouts[16];
                break;
            case R.raw.irregular__18:
                templateLayouts = irregularLayouts[17];
                break;
            case R.raw.irregular__19:
                templateLayouts = irregularLayouts[18];
                break;
            case R.raw.irregular__20:
                templateLayouts = irregularLayouts[19];
                break;
            // irregular__21 gives index 20, where row counts drop back to three for indices 20 to
            // 24, so a four-row loop over these would run past the end.
            case R.raw.irregular__21:
                templateLayouts = irregularLayouts[20];
                break;
            case R.raw.irregular__22:
                templateLayouts = irregularLayouts[21];
                break;
            case R.raw.irregular__23:
                templateLayouts = irregularLayouts[22];
                break;
            case R.raw.irregular__24:
                templateLayouts = irregularLayouts[23];
                break;
            case R.raw.irregular__25:
                templateLayouts = irregularLayouts[24];
                break;
            // irregular__26 gives index 25, which starts the last block of four-row entries, up to
            // irregular__30 at index 29.
            case R.raw.irregular__26:
                templateLayouts = irregularLayouts[25];
                break;
            case R.raw.irregular__27:
                templateLayouts = irregularLayouts[26];
                break;
            case R.raw.irregular__28:
                templateLayouts = irregularLayouts[27];
                break;
            case R.raw.irregular__29:
                templateLayouts = irregularLayouts[28];
                break;
            case R.raw.irregular__30:
                templateLayouts = irregularLayouts[29];
                break;
        }

        // Returns the live row array, or null for ids of other families. For example,
        // R.raw.regular_shape_new_3_01 belongs to getTemplateLayout and yields null here. The
        // irregular tables are public, so the same arrays can also be reached directly by index,
        // and a write made through one path shows through the other.
        return templateLayouts;

    }

    /**
     * Handles the shape families: shape_new_NN resolves to shapeLayouts[NN - 1] for 01 to 18, and
     * shapes_NN resolves to shapesLayouts[NN - 1] for 01 to 30. Every id in shapeRawIds has a
     * case, and ids of other families return null. As with the other lookups, the result is the
     * stored array and not a copy.
     */
    public static float[][] getShapeLayout(int shapesRawItem) {
        // Stays null when no case matches, since there is no default branch.
        float[][] templateLayouts = null;
        // Labels must be constant R.raw values, and each one is listed once, so at most one case
        // runs per call.
        switch (shapesRawItem) {
            // shape_new_01 gives shapeLayouts[0], a five-row entry. Its second row, {434, 284, 0,
            // 0}, holds the largest first value in that table.
            case R.raw.shape_new_01:
                templateLayouts = shapeLayouts[0];
                break;
            case R.raw.shape_new_02:
                templateLayouts = shapeLayouts[1];
                break;
            case R.raw.shape_new_03:
                templateLayouts = shapeLayouts[2];
                break;
            case R.raw.shape_new_04:
                templateLayouts = shapeLayouts[3];
                break;
            case R.raw.shape_new_05:
                templateLayouts = shapeLayouts[4];
                break;
            case R.raw.shape_new_06:
                templateLayouts = shapeLayouts[5];
                break;
            case R.raw.shape_new_07:
                templateLayouts = shapeLayouts[6];
                break;
            // shape_new_08 gives index 7, the only six-row entry in shapeLayouts; its last row is
            // {240, 300, 0, 0}.
            case R.raw.shape_new_08:
                templateLayouts = shapeLayouts[7];
                break;
            case R.raw.shape_new_09:
                templateLayouts = shapeLayouts[8];
                break;
            case R.raw.shape_new_10:
                templateLayouts = shapeLayouts[9];
                break;
            case R.raw.shape_new_11:
                templateLayouts = shapeLayouts[10];
                break;
            case R.raw.shape_new_12:
                templateLayouts = shapeLayouts[11];
                break;
            // shape_new_13 gives index 12, one of the two two-row entries, along with index 13 for
            // shape_new_14. These are the smallest layouts any lookup here returns.
            case R.raw.shape_new_13:
                templateLayouts = shapeLayouts[12];
                break;
            case R.raw.shape_new_14:
                templateLayouts = shapeLayouts[13];
                break;
            case R.raw.shape_new_15:
                templateLayouts = shapeLayouts[14];
                break;
            case R.raw.shape_new_16:
                templateLayouts = shapeLayouts[15];
                break;
            case R.raw.shape_new_17:
                templateLayouts = shapeLayouts[16];
                break;
            case R.raw.shape_new_18:
                templateLayouts = shapeLayouts[17];
                break;
            // The shapes family begins here: shapes_01 gives shapesLayouts[0], three rows whose
            // first values are 232.
            case R.raw.shapes_01:
                templateLayouts = shapesLayouts[0];
                break;
            case R.raw.shapes_02:
                templateLayouts = shapesLayouts[1];
                break;
            case R.raw.shapes_03:
                templateLayouts = shapesLayouts[2];
                break;
            case R.raw.shapes_04:
                templateLayouts = shapesLayouts[3];
                break;
            case R.raw.shapes_05:
                templateLayouts = shapesLayouts[4];
                break;
            case R.raw.shapes_06:
                templateLayouts = shapesLayouts[5];
                break;
            case R.raw.shapes_07:
                templateLayouts = shapesLayouts[6];
                break;
            case R.raw.shapes_08:
                templateLayouts = shapesLayouts[7];
                break;
            case R.raw.shapes_09:
                templateLayouts = shapesLayouts[8];
                break;
            case R.raw.shapes_10:
                templateLayouts = shapesLayouts[9];
                break;
            case R.raw.shapes_11:
                templateLayouts = shapesLayouts[10];
                break;
            case R.raw.shapes_12:
                templateLayouts = shapesLayouts[11];
                break;
            case R.raw.shapes_13:
                templateLayouts = shapesLayouts[12];
                break;
            case R.raw.shapes_14:
                templateLayouts = shapesLayouts[13];
                break;
            case R.raw.shapes_15:
                templateLayouts = shapesLayouts[14];
                break;
            case R.raw.shapes_16:
                templateLayouts = shapesLayouts[15];
                break;
            case R.raw.shapes_17:
                templateLayouts = shapesLayouts[16];
                break;
            case R.raw.shapes_18:
                templateLayouts = shapesLayouts[17];
                break;
            // shapes_19 gives index 18, the first four-row entry in shapesLayouts. Indices 19 to
            // 21, 24, 27 and 28 also have four rows, and the rest have three.
            case R.raw.shapes_19:
                templateLayouts = shapesLayouts[18];
                break;
            case R.raw.shapes_20:
                templateLayouts = shapesLayouts[19];
                break;
            case R.raw.shapes_21:
                templateLayouts = shapesLayouts[20];
                break;
            case R.raw.shapes_22:
                templateLayouts = shapesLayouts[21];
                break;
            case R.raw.shapes_23:
                templateLayouts = shapesLayouts[22];
                break;
            case R.raw.shapes_24:
                templateLayouts = shapesLayouts[23];
                break;
            case R.raw.shapes_25:
                templateLayouts = shapesLayouts[24];
                break;
            case R.raw.shapes_26:
                templateLayouts = shapesLayouts[25];
                break;
            case R.raw.shapes_27:
                templateLayouts = shapesLayouts[26];
                break;
            case R.raw.shapes_28:
                templateLayouts = shapesLayouts[27];
                break;
            case R.raw.shapes_29:
                templateLayouts = shapesLayouts[28];
                break;
            case R.raw.shapes_30:
                templateLayouts = shapesLayouts[29];
                break;

        }
        // Returns the stored row array, or null for ids from the other families;
        // R.raw.irregular__01, for example, gives null here. Row counts from this method range
        // from two (shape_new_13 and shape_new_14) to six (shape_new_08), so any per-row work
        // should take its size from the returned length rather than a fixed count.
        return templateLayouts;
    }


}
