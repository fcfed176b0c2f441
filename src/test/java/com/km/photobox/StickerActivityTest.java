/*
 * Exercises StickerActivity's collage editor end to end with native graphics. open() starts the
 * activity with a template frame extra and waits for its background template task. That task lays
 * out the plus buttons (ControlPoint2) and fills PathRegistry.paths with one clip path per cell;
 * this static list is read directly by the tests. Photos arrive as picker results through
 * receiveResult. answerGallery and awaitBackground separate the background decode from the
 * UI-thread step that adds the sticker, and waitUntil polls the main looper. Touches go through
 * the window via send, and results are checked by rendering the view and sampling pixels with the
 * Screens helpers.
 */
package com.km.photobox;

import static com.km.photobox.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.km.cutpastelib.CutPasteLibActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.objects.BitmapSticker;
import com.km.photobox.objects.ControlPoint2;
import com.km.photobox.objects.EffectSticker;
import com.km.photobox.objects.ShapeSticker;
import com.km.photobox.objects.StickerView;
import com.km.photobox.utils.ColorPreferences;
import com.km.photobox.utils.LoadingDialog;
import com.km.registry.CollageLayouter;
import com.km.registry.PathRegistry;
import com.km.registry.TemplateImageHelper;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The regular-grid editor started as the style chooser starts it (extra "frame", a raw id from
 * CollageLayouts.regularShapeRawIds), with real image files as picker results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {
    /**
     * These three colours differ by far more than 3 in some channel, so near() never mistakes one
     * for another.
     */
    private static final int RED = Color.rgb(220, 20, 20), BLUE = Color.rgb(20, 40, 220), GREEN = Color.rgb(20, 200, 40);

    /**
     * The tests need this template to have at least three cells, because button index 2 is used.
     */
    private static final int FRAME = CollageLayouts.regularShapeRawIds[7];

    @Test
    public void opensTemplateWithTexturedCellsAndAnOutlinedPlusInEach() {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        // Each row holds a cell's centre x, centre y, width and height in a 480 x 600 design
        // space.
        float[][] rows = CollageLayouts.getTemplateLayout(FRAME);
        assertEquals(rows.length, v.addButtons.size());
        // s is the uniform scale that fits the design into the view, and dx, dy centre it. For a
        // 1080 x 1500 view: s = min(2.25, 2.5) = 2.25, dx = 0 and dy = (1500 - 1350) / 2 = 75.
        float s = Math.min(v.getWidth() / 480f, v.getHeight() / 600f);
        float dx = (v.getWidth() - 480 * s) / 2, dy = (v.getHeight() - 600 * s) / 2;
        Bitmap shot = render(v);
        Bitmap icon = icon(a);
        for (int i = 0; i < rows.length; i++) {
            ControlPoint2 b = v.addButtons.get(i);
            assertEquals(rows[i][0] * s + dx, b.x, 1);
            assertEquals(rows[i][1] * s + dy, b.y, 1);
            // Each button's centre must fall inside exactly one cell path, with no overlap at that
            // point.
            assertEquals(1, cellsHolding(b.x, b.y));
            assertTrue(contains(b.getPath(), b.x, b.y));
            // The rendered pixel at the button's centre must match the add icon's pixel at (32,
            // 32).
            assertNear(icon.getPixel(32, 32), shot.getPixel((int) b.x, (int) b.y));
            RectF r = bounds(b.getPath());
            // 12 px inside the top-left corner of the cell's bounds, the texture shows, not the
            // icon.
            assertTrue(nearAny(textureColors(v.getTexture()), shot.getPixel((int) r.left + 12, (int) r.top + 12)));
        }
        RectF lower = bounds(v.addButtons.get(1).getPath());
        // At the right edge of cell 1's bounds, at its mid-height, the rendered pixel is white.
        assertNear(Color.WHITE, shot.getPixel((int) lower.right, (int) lower.centerY()));
    }

    @Test
    public void buildsOneCellPathPerRowForSizedAndPointTemplates() {
        Context c = RuntimeEnvironment.getApplication();
        // loadTemplate selects the template that CollageLayouter reads. The static registry is
        // cleared first, because building adds to it.
        TemplateImageHelper.loadTemplate(c, FRAME);
        PathRegistry.paths.clear();
        // Arguments are the view size followed by the design size. This gives the same s = 2.25
        // and dy = 75 worked out in the first test.
        new CollageLayouter(c).buildPaths(1080, 1500, 480, 600);
        float[][] rows = CollageLayouts.getTemplateLayout(FRAME);
        assertEquals(rows.length, PathRegistry.paths.size());
        for (int i = 0; i < rows.length; i++) {
            RectF r = bounds(PathRegistry.paths.get(i));
            // Left edge = (centre x - width / 2) * 2.25, with no x offset, since 480 * 2.25 is
            // exactly 1080. Bottom = (centre y + height / 2) * 2.25 + 75, the vertical centring
            // offset.
            assertEquals((rows[i][0] - rows[i][2] / 2) * 2.25f, r.left, 0.01);
            assertEquals((rows[i][1] + rows[i][3] / 2) * 2.25f + 75, r.bottom, 0.01);
        }
        // One irregular template and one shape template, whose cells are found from the template
        // picture rather than given as sizes.
        for (int id : new int[]{CollageLayouts.irregularShapeRawIds[0], CollageLayouts.shapeRawIds[0]}) {
            TemplateImageHelper.loadTemplate(c, id);
            PathRegistry.paths.clear();
            new CollageLayouter(c).buildPaths(480, 600, 480, 600);
            // For these templates, each row is a point inside one cell. A template id is irregular
            // when getIrregularLayout returns a layout; otherwise the shape layout is used.
            float[][] points = CollageLayouts.getIrregularLayout(id) != null ? CollageLayouts.getIrregularLayout(id) : CollageLayouts.getShapeLayout(id);
            assertEquals(points.length, PathRegistry.paths.size());
            // The art is scaled to the 480 x 600 design size without filtering, so region colours
            // stay exact for the pixel comparison below.
            Bitmap art = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(c.getResources().openRawResource(id)), 480, 600, false);
            for (int i = 0; i < points.length; i++) {
                for (int j = 0; j < points.length; j++) {
                    // Each path must contain its own point and none of the others' points.
                    assertEquals(i == j, contains(PathRegistry.paths.get(i), points[j][0], points[j][1]));
                }
            }
            int[] hits = new int[points.length];
            // Samples a 6 px grid starting at 2, about 80 x 100 points.
            for (int y = 2; y < 600; y += 6) {
                for (int x = 2; x < 480; x += 6) {
                    int owners = 0;
                    for (int i = 0; i < points.length; i++) {
                        if (contains(PathRegistry.paths.get(i), x, y)) {
                            owners++;
                            hits[i]++;
                            // Every sampled pixel inside a path has the same art colour as that
                            // path's point, so each path follows one single-colour region of the
                            // picture.
                            assertEquals(art.getPixel((int) points[i][0], (int) points[i][1]), art.getPixel(x, y));
                        }
                    }
                    // No sample point may belong to two paths.
                    assertTrue(owners <= 1);
                }
            }
            for (int h : hits) {
                // Over 200 samples means each region covers more than about 200 x 36 = 7200 square
                // pixels.
                assertTrue(h > 200);
            }
        }
    }

    @Test
    public void fillsACellFromTheGalleryAndRemovingBringsThePlusBack() {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        ControlPoint2 b0 = v.addButtons.get(0);
        File red = image("red.png", RED);
        // While addButtonsHidden is set, a tap on a plus must start nothing.
        v.addButtonsHidden = true;
        tap(v, b0.x, b0.y);
        assertNull("a hidden plus opens nothing", shadowOf(a).getNextStartedActivityForResult());
        v.addButtonsHidden = false;
        tap(v, b0.x, b0.y);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), req.intent.getComponent().getClassName());
        // Request code 100, in single-selection mode.
        assertEquals(100, req.requestCode);
        assertEquals(a.getString(R.string.choose_an_image), req.intent.getStringExtra(GalleryExtras.TITLE));
        assertFalse(req.intent.getBooleanExtra(GalleryExtras.MULTI_SELECT, true));
        GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, req.intent).setup().get();
        ListView files = gallery.findViewById(android.R.id.list);
        // The gallery lists absolute paths, so the file's row is found by its path.
        int pos = ((ArrayAdapter<String>) files.getAdapter()).getPosition(red.getAbsolutePath());
        files.performItemClick(null, pos, pos);
        BitmapSticker s0 = answerGallery(a, req, shadowOf(gallery).getResultIntent(), b0);
        assertEquals(red.getAbsolutePath(), s0.getImagePath());
        // The sticker is clipped by the very path object registered for cell 0.
        assertEquals(PathRegistry.paths.get(0), s0.getClipPath());
        RectF r0 = bounds(PathRegistry.paths.get(0));
        Bitmap shot = render(v);
        assertNear(RED, shot.getPixel((int) b0.x, (int) b0.y));
        // The photo shows 14 px inside the cell's left bound but not 6 px inside it, so the
        // visible photo stops short of the bounds.
        assertNear(RED, shot.getPixel((int) r0.left + 14, (int) r0.centerY()));
        assertFalse(near(RED, shot.getPixel((int) r0.left + 6, (int) r0.centerY())));

        ControlPoint2 b1 = v.addButtons.get(1);
        tap(v, b1.x, b1.y);
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(image("blue.png", BLUE).getAbsolutePath()));
        // The answer may also come as an "image_list" string-array extra instead of the single
        // "path" extra that fill uses.
        answerGallery(a, shadowOf(a).getNextStartedActivityForResult(), new Intent().putStringArrayListExtra("image_list", list), b1);
        assertNear(BLUE, render(v).getPixel((int) b1.x, (int) b1.y));

        tap(v, b0.x, b0.y);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping a filled cell opens a three-item menu. Item 0 opens the effects screen, item 1
        // removes the photo and item 2 opens cut-paste.
        assertEquals(3, d.getListView().getCount());
        shadowOf(d).clickOnItem(1);
        assertFalse(v.getImages().contains(s0));
        // After removal, cell 0's plus is back while cell 1, still filled, keeps its plus hidden.
        assertFalse(b0.hidden);
        assertTrue(b1.hidden);
        assertFalse(near(RED, render(v).getPixel((int) b0.x, (int) b0.y)));
    }

    @Test
    public void movesZoomsAndTurnsAPhotoInItsCellAndSwapsItByDragging() {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        ControlPoint2 b0 = v.addButtons.get(0), b1 = v.addButtons.get(1);
        BitmapSticker s0 = fill(a, 0, image("red.png", RED));
        // The blue picture is portrait, 90 x 120, while the red one is the default 120 x 90.
        BitmapSticker s1 = fill(a, 1, image("blue.png", BLUE, 90, 120));
        RectF r0 = bounds(PathRegistry.paths.get(0));
        float cx = s0.getCenterX(), cy = s0.getCenterY(), scale = s0.getScaleX();

        // A drag moves the photo by the same offset inside its cell and opens no menu.
        drag(v, b0.x, b0.y, b0.x + 40, b0.y + 4);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(cx + 40, s0.getCenterX(), 0.01);
        assertEquals(cy + 4, s0.getCenterY(), 0.01);
        Bitmap shot = render(v);
        assertFalse(near(RED, shot.getPixel((int) r0.left + 14, (int) r0.centerY())));
        // After the move, no red reaches cell 1. The crop trims 3 px on each side, dropping the
        // cell's edge pixels.
        assertEquals(0, count(crop(shot, bounds(PathRegistry.paths.get(1))), RED));

        long down = SystemClock.uptimeMillis();
        float x = s0.getCenterX(), y = s0.getCenterY();
        // Two fingers 40 px apart spread to 80 px apart, doubling the scale. They then turn from
        // horizontal to vertical, adding pi/2 to the angle. The pointer index 1 is packed into the
        // action bits for the second finger's down and up.
        send(v, down, MotionEvent.ACTION_DOWN, x - 20, y);
        send(v, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        send(v, down, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        send(v, down, MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40);
        send(v, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 40, x, y + 40);
        send(v, down, MotionEvent.ACTION_UP, x, y - 40);
        idle();
        assertEquals(2 * scale, s0.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, s0.getAngle(), 0.01);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, count(crop(render(v), bounds(PathRegistry.paths.get(1))), RED));

        // Puts a non-photo item at the front of the list before the swap drag.
        v.getImages().add(0, new ShapeSticker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), a.getResources()));
        // Dropping a photo on another cell swaps the contents: s0 takes blue's path and bitmap and
        // s1 takes red's.
        drag(v, b0.x, b0.y, b1.x, b1.y);
        // Calling image again rewrites the same file and returns the same path.
        assertEquals(image("blue.png", BLUE, 90, 120).getAbsolutePath(), s0.getImagePath());
        assertEquals(90, s0.getBitmap().getWidth());
        assertNear(RED, s1.getBitmap().getPixel(0, 0));
        // After the swap the angle is reset to 0 and the scale refitted so that blue's 90 px width
        // spans cell 0's bounds width.
        assertEquals(0, s0.getAngle(), 0);
        assertEquals(r0.width() / 90, s0.getScaleX(), 0.01);
        shot = render(v);
        assertNear(BLUE, shot.getPixel((int) b0.x, (int) b0.y));
        assertNear(RED, shot.getPixel((int) b1.x, (int) b1.y));
    }

    @Test
    public void editsAPhotoInTheEffectsScreenAndBackClearsTheEditCopies() throws Exception {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        ControlPoint2 b0 = v.addButtons.get(0);
        File red = image("red.png", RED);
        fill(a, 0, red);
        tap(v, b0.x, b0.y);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EffectsActivity.class.getName(), req.intent.getComponent().getClassName());
        // Request code 200, with the current photo as "inputpath" and an output file in an "Edit_"
        // folder under CollageLayouts.cacheDir.
        assertEquals(200, req.requestCode);
        assertEquals(red.getAbsolutePath(), req.intent.getStringExtra("inputpath"));
        File out = new File(req.intent.getStringExtra("savepath"));
        assertTrue(out.getParentFile().getName().startsWith("Edit_"));
        assertEquals(new File(CollageLayouts.cacheDir).getAbsolutePath(), out.getParentFile().getParent());
        out.getParentFile().mkdirs();
        // The test acts as the effects screen: it writes a green PNG to the save path and returns
        // RESULT_OK with empty data. The activity must therefore read the save path it chose
        // itself.
        write(out, GREEN, 120, 90);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        idle();
        // The edited photo replaces the original in the same cell rather than adding a second
        // sticker.
        assertEquals(1, v.getImages().size());
        BitmapSticker edited = (BitmapSticker) v.getImages().get(0);
        assertEquals(out.getAbsolutePath(), edited.getImagePath());
        assertEquals(PathRegistry.paths.get(0), edited.getClipPath());
        assertNear(GREEN, render(v).getPixel((int) b0.x, (int) b0.y));
        assertTrue(b0.hidden);

        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back finishes the activity and deletes the whole cache folder, edit copies included.
        assertFalse(new File(CollageLayouts.cacheDir).exists());
    }

    @Test
    public void cutPasteKeepsTheOutlinedPartAndOffersTheOriginalOnTheNextCut() {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        ControlPoint2 b0 = v.addButtons.get(0);
        File red = image("red.png", RED);
        fill(a, 0, red);
        tap(v, b0.x, b0.y);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CutPasteLibActivity.class.getName(), req.intent.getComponent().getClassName());
        // Request code 10, with the output going to a "CutPaste_" folder.
        assertEquals(10, req.requestCode);
        assertEquals(red.getAbsolutePath(), req.intent.getStringExtra("inputpath"));
        File out = new File(req.intent.getStringExtra("savepath"));
        assertTrue(out.getParentFile().getName().startsWith("CutPaste_"));
        // Runs the real cut-paste screen on the request and hands its actual result back.
        CutPasteLibActivity cut = cutLeftHalf(req.intent);
        shadowOf(a).receiveResult(req.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        idle();
        assertEquals(out.getAbsolutePath(), ((BitmapSticker) v.getImages().get(0)).getImagePath());
        Bitmap shot = render(v);
        assertNear(RED, shot.getPixel((int) b0.x - 20, (int) b0.y));
        // Left of the button centre the kept red half shows; to the right, the cell's texture
        // shows through.
        assertTrue(nearAny(textureColors(v.getTexture()), shot.getPixel((int) b0.x + 20, (int) b0.y)));

        tap(v, b0.x, b0.y);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.cut_option), shadowOf(options).getTitle());
        // After a cut, a second two-item dialog appears. Its item 1 starts the next cut from
        // "image_original.png" in the same CutPaste_ folder.
        assertEquals(2, options.getListView().getCount());
        shadowOf(options).clickOnItem(1);
        req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10, req.requestCode);
        assertEquals(new File(out.getParentFile(), "image_original.png").getAbsolutePath(), req.intent.getStringExtra("inputpath"));
    }

    @Test
    public void addsStickersAndTextAsMovableItemsThatCanBeRemoved() {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        a.findViewById(R.id.imageViewSticker).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), req.intent.getComponent().getClassName());
        // Request code 131 for the sticker picker.
        assertEquals(131, req.requestCode);
        StickerCategoryActivity stickers = Robolectric.buildActivity(StickerCategoryActivity.class, req.intent).setup().get();
        ((GridView) stickers.findViewById(android.R.id.list)).performItemClick(null, 0, 0); // the circle
        stickers.findViewById(android.R.id.button1).performClick();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(stickers).getResultIntent());
        idle();
        EffectSticker sticker = (EffectSticker) v.getImages().get(0);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // The new sticker is placed at the centre of the view.
        assertEquals(cx, sticker.getCenterX(), 0.5);
        assertEquals(cy, sticker.getCenterY(), 0.5);
        // 0xFFE6283C is the colour this test expects at the circle's centre.
        assertNear(0xFFE6283C, render(v).getPixel((int) cx, (int) cy));
        drag(v, cx, cy, cx + 30, cy + 30);
        assertEquals(cx + 30, sticker.getCenterX(), 0.5);
        assertNear(0xFFE6283C, render(v).getPixel((int) cx + 30, (int) cy + 30));

        a.findViewById(R.id.imageViewAddText).performClick();
        req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextArtLibActivity.class.getName(), req.intent.getComponent().getClassName());
        // Request code 142 for the text screen.
        assertEquals(142, req.requestCode);
        TextArtLibActivity textArt = Robolectric.buildActivity(TextArtLibActivity.class, req.intent).setup().get();
        ((EditText) textArt.findViewById(android.R.id.edit)).setText("I");
        textArt.findViewById(android.R.id.button1).performClick();
        // Accent pixels are counted before the text arrives; adding the text must raise the count
        // by more than 50.
        int accent = a.getResources().getColor(R.color.colorAccent), plain = count(render(v), accent);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(textArt).getResultIntent());
        idle();
        assertEquals(2, v.getImages().size());
        assertTrue(count(render(v), accent) > plain + 50);

        tap(v, cx + 30, cy + 30);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping a sticker opens a one-item menu whose only item removes it, leaving just the
        // text.
        assertEquals(1, d.getListView().getCount());
        shadowOf(d).clickOnItem(0);
        assertFalse(v.getImages().contains(sticker));
        assertEquals(1, v.getImages().size());
    }

    @Test
    public void drawsFreehandWithUndoRedoAndDoneOrClosingGivesTouchesBack() {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        ControlPoint2 b0 = v.addButtons.get(0);
        BitmapSticker s0 = fill(a, 0, image("red.png", RED));
        View panel = a.findViewById(R.id.layouttopBarFreeHand);
        a.findViewById(R.id.imageViewDrawFreehand).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The colour picker is the first child of colorRelative. The swatch's tag holds an RGB
        // value without alpha, so it is ORed with 0xFF000000 to compare with the stored colour.
        ViewGroup picker = (ViewGroup) ((ViewGroup) a.findViewById(R.id.colorRelative)).getChildAt(0);
        assertEquals(View.VISIBLE, picker.getVisibility());
        View swatch = ((ViewGroup) picker.getChildAt(0)).getChildAt(2);
        int color = 0xFF000000 | (Integer) swatch.getTag();
        swatch.performClick();
        assertEquals(color, ColorPreferences.getColor(a));
        Bitmap before = render(v);
        float cx = s0.getCenterX();
        drag(v, b0.x - 40, b0.y, b0.x + 40, b0.y);
        // In drawing mode, a drag paints instead of moving the photo underneath.
        assertEquals(cx, s0.getCenterX(), 0.01);
        Bitmap drawn = render(v);
        assertNear(color, drawn.getPixel((int) b0.x, (int) b0.y));
        a.findViewById(R.id.imageViewUndoClick).performClick();
        // Undo and redo must restore the exact earlier pictures, pixel for pixel.
        assertTrue(render(v).sameAs(before));
        a.findViewById(R.id.imageViewRedoClick).performClick();
        assertTrue(render(v).sameAs(drawn));
        // The marker (1.5 x size wide) at size 40 through the picker, against the pen's 15.
        a.findViewById(R.id.imageViewBrushSize).performClick();
        ViewGroup colors = a.findViewById(R.id.colorRelative);
        // The brush-size picker is expected to be the last child added to colorRelative.
        View picker2 = colors.getChildAt(colors.getChildCount() - 1);
        picker2.findViewWithTag("Marker").performClick();
        ((SeekBar) picker2.findViewWithTag("size")).setProgress(40);
        // The same colour is picked again, so only the brush changes between the two strokes.
        picker2.findViewWithTag(swatch.getTag()).performClick();
        drag(v, b0.x - 40, b0.y + 80, b0.x + 40, b0.y + 80);
        Bitmap marked = render(v);
        // A horizontal stroke changes a vertical run of pixels in column b0.x about as tall as the
        // stroke is wide, within 2.
        assertEquals(15, rowsChanged(before, drawn, (int) b0.x), 2);
        assertEquals(60, rowsChanged(drawn, marked, (int) b0.x), 2);
        // Where the marker stroke crosses, the pixel is not near the picked colour.
        assertFalse(near(color, marked.getPixel((int) b0.x, (int) b0.y + 80)));

        a.findViewById(R.id.imageViewDoneClick).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // After Done, drags move the photo again.
        drag(v, b0.x, b0.y, b0.x + 30, b0.y);
        assertEquals(cx + 30, s0.getCenterX(), 0.01);

        a.findViewById(R.id.imageViewDrawFreehand).performClick();
        // Pressing the freehand button a second time also closes the panel and gives touches back.
        a.findViewById(R.id.imageViewDrawFreehand).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        drag(v, b0.x, b0.y, b0.x + 30, b0.y);
        assertEquals(cx + 60, s0.getCenterX(), 0.01);
    }

    @Test
    public void changesTextureBorderCornersZoomAnd3D() {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        ControlPoint2 b2 = v.addButtons.get(2);
        a.findViewById(R.id.image_view_edit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.teture_option).getVisibility());
        ViewGroup thumbs = a.findViewById(R.id.containerTextures);
        // One thumbnail per entry in CollageLayouts.textureIds; picking thumbnail 3 repaints empty
        // cells with that tile.
        assertEquals(CollageLayouts.textureIds.length, thumbs.getChildCount());
        thumbs.getChildAt(3).performClick();
        Bitmap tile = BitmapFactory.decodeResource(a.getResources(), CollageLayouts.textureIds[3]);
        assertTrue(nearAny(textureColors(tile), render(v).getPixel((int) b2.x + 36, (int) b2.y + 36)));

        fill(a, 0, image("red.png", RED));
        RectF r0 = bounds(PathRegistry.paths.get(0));
        int left = (int) r0.left, top = (int) r0.top, cy = (int) r0.centerY();
        ((SeekBar) a.findViewById(R.id.seekbar_adjust_padding)).setProgress(30);
        Bitmap shot = render(v);
        // Padding 30 insets the photo: 24 px inside the left bound shows no red, while 36 px does.
        assertFalse(near(RED, shot.getPixel(left + 24, cy)));
        assertNear(RED, shot.getPixel(left + 36, cy));
        assertNear(RED, shot.getPixel(left + 32, top + 32));
        ((SeekBar) a.findViewById(R.id.seekbar_adjust_corner_round)).setProgress(40);
        shot = render(v);
        // Rounding the corners at 40 removes red at (32, 32) from the corner, but not at the
        // mid-height point.
        assertFalse(near(RED, shot.getPixel(left + 32, top + 32)));
        assertNear(RED, shot.getPixel(left + 36, cy));
        // The red count with no zoom or 3D is the baseline for the checks below.
        int flat = count(shot, RED);

        ((SeekBar) a.findViewById(R.id.seekbar_adjust_zoom)).setProgress(0);
        float ratio = count(render(v), RED) / (float) flat;
        // Zoom 0 leaves 20 to 30 % of the baseline red, and zoom 50 gives back exactly the
        // baseline.
        assertTrue(ratio > 0.2 && ratio < 0.3);
        ((SeekBar) a.findViewById(R.id.seekbar_adjust_zoom)).setProgress(50);
        assertEquals(flat, count(render(v), RED));

        // Another non-photo item is added before 3D is turned on.
        v.addImage(new ShapeSticker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), a.getResources()));
        a.findViewById(R.id.imageView3DOption).performClick();
        assertTrue(v.isThreeDEnabled());
        // With 3D on, the visible red shrinks by more than 3 %.
        assertTrue(count(render(v), RED) < flat * 0.97);
        fill(a, 1, image("blue.png", BLUE));
        int blue3d = count(render(v), BLUE);
        a.findViewById(R.id.imageView3DOption).performClick();
        assertFalse(v.isThreeDEnabled());
        // filling the neighbour may change a few anti-aliased pixels on the shared border
        assertEquals(flat, count(render(v), RED), 8);
        // Blue, filled while 3D was on, also shows more than 3 % more once 3D is off.
        assertTrue(blue3d < count(render(v), BLUE) * 0.97);
    }

    @Test
    public void savesTheCollageCroppedToTheTemplateWithoutPlusButtons() throws Exception {
        StickerActivity a = open(FRAME);
        StickerView v = view(a);
        // The save folder is the external storage path joined directly with the image_path string.
        File dir = new File(Environment.getExternalStorageDirectory() + a.getString(R.string.image_path));
        shadowOf(a).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(a.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        // Saving before any cell is filled only shows a toast and writes no file.
        assertFalse(dir.exists() && dir.list().length > 0);

        ControlPoint2 b0 = v.addButtons.get(0), b2 = v.addButtons.get(2);
        fill(a, 0, image("red.png", RED));
        Bitmap icon = icon(a);
        // A gallery folder that cannot be written to is reported as lack of space.
        dir.getParentFile().mkdirs();
        // A PNG file now sits where the save folder should be.
        write(dir, RED, 1, 1);
        shadowOf(a).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(a.getString(R.string.disk_space), ShadowToast.getTextOfLatestToast());
        dir.delete();
        shadowOf(a).clickMenuItem(R.id.action_save);
        // Saving runs off the UI thread. Its success toast is the third, after the two before it.
        waitUntil(() -> dir.exists() && dir.list().length == 1 && ShadowToast.shownToastCount() > 2);
        File file = dir.listFiles()[0];
        assertTrue(file.getName().endsWith(".png"));
        assertEquals(a.getString(R.string.image_saved, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        Rect clip = v.getClipRect();
        // The saved picture is exactly the size of the view's clip rect, so view coordinates map
        // into it by subtracting clip.left and clip.top.
        assertEquals(clip.width(), saved.getWidth());
        assertEquals(clip.height(), saved.getHeight());
        assertNear(RED, saved.getPixel((int) b0.x - clip.left, (int) b0.y - clip.top));
        // The empty cell 2 is saved showing texture rather than the plus, yet the view keeps
        // drawing the plus afterwards.
        assertTrue(nearAny(textureColors(v.getTexture()), saved.getPixel((int) b2.x - clip.left, (int) b2.y - clip.top)));
        assertNear(icon.getPixel(32, 32), render(v).getPixel((int) b2.x, (int) b2.y));
    }

    @Test
    public void freeFlowDrawsWithoutATemplatePictureAndAddsPhotosOnTheUiThread() {
        // Without a "frame" extra the editor starts in free mode, with no template cells.
        Intent intent = new Intent().setClassName("com.km.photobox", StickerActivity.class.getName());
        StickerActivity a = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        StickerView v = view(a);
        // Waits for the texture, then drains queued background work and the UI thread, and draws
        // once before adding photos.
        waitUntil(() -> v.getTexture() != null);
        awaitBackground();
        idle();
        render(v);
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(image("red.png", RED).getAbsolutePath(), image("blue.png", BLUE).getAbsolutePath()));
        // Calls onActivityResult directly, with gallery code 100 and two paths.
        a.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", list));
        awaitBackground();
        // Once the background work is done, the list is still empty, because photos are added only
        // on the UI thread.
        assertEquals(0, v.getImages().size());
        waitUntil(() -> v.getImages().size() == 2);
        BitmapSticker s = (BitmapSticker) v.getImages().get(1);
        float x = s.getCenterX(), y = s.getCenterY();
        assertNear(BLUE, render(v).getPixel((int) x, (int) y));
        // Free photos have no cell, so dropping one over another only moves it.
        drag(v, x, y, x + 10, y + 10);
        // The dragged photo moves by the full offset and keeps its own file.
        assertEquals(x + 10, s.getCenterX(), 0.01);
        assertEquals(list.get(1), s.getImagePath());
    }

    @Test
    public void placesTheSelectedStickerAndFitsEachNewPicture() {
        Context c = RuntimeEnvironment.getApplication();
        StickerView v = new StickerView(c);
        v.layout(0, 0, 400, 400);
        // In a 400 x 400 view, a 100 x 200 picture is fitted to 200 x 400 and centred
        // horizontally, giving clip (100, 0, 300, 400). A 200 x 100 picture becomes (0, 100, 400,
        // 300).
        v.setBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        render(v);
        assertEquals(new Rect(100, 0, 300, 400), v.getClipRect());
        v.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        render(v);
        assertEquals(new Rect(0, 100, 400, 300), v.getClipRect());

        Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        EffectSticker first = new EffectSticker(dot, c.getResources()), second = new EffectSticker(dot, c.getResources());
        v.addImage(new BitmapSticker(dot, c.getResources()));
        v.addImage(first);
        v.addImage(second);
        second.setSelected(true);
        // Only the selected sticker moves: it ends 5 px past the given point on each axis, half
        // the 10 px dot, while the unselected one stays at 0.
        v.applyPosition(c, false, new int[]{100, 200});
        assertEquals(105, second.getCenterX(), 0.01);
        assertEquals(205, second.getCenterY(), 0.01);
        assertEquals(0, first.getCenterX(), 0);
    }

    // ---- helpers ----

    private StickerActivity open(int frame) {
        // ShadowAlertDialog keeps static state, so it is reset for each editor.
        ShadowAlertDialog.reset();
        Intent intent = new Intent().putExtra("frame", Integer.valueOf(frame));
        intent.setClassName("com.km.photobox", StickerActivity.class.getName());
        // Only create() runs here, so the layout listener can be attached before the first layout
        // pass.
        ActivityController<StickerActivity> c = Robolectric.buildActivity(StickerActivity.class, intent).create();
        StickerActivity a = c.get();
        StickerView v = view(a);
        Dialog[] loading = new Dialog[1];
        // As on a device, the layout pass that starts the template task also draws a frame before
        // the task's result can arrive.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so that only the first layout renders and captures the dialog.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                render(v);
                loading[0] = ShadowDialog.getLatestDialog();
                // The loading dialog must already be showing on the first layout.
                assertTrue(loading[0] instanceof LoadingDialog && loading[0].isShowing());
            }
        });
        // The rest of the lifecycle triggers layout, which starts the template task.
        c.start().postCreate(null).resume().visible();
        // The template is ready once the plus buttons exist; the loading dialog must be gone by
        // then.
        waitUntil(() -> !v.addButtons.isEmpty());
        assertFalse("the loading indicator goes with the template task", loading[0].isShowing());
        return a;
    }

    private static StickerView view(Activity a) {
        return a.findViewById(R.id.sticker);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Polls for up to 20 s, idling the main looper each round so that results posted by
        // background tasks are delivered.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                // After success the looper is idled again, so work posted along with the
                // condition's change has also run.
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short sleep lets background threads make progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the tasks started so far have done their background part, without running the UI thread. */
    private static void awaitBackground() {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order. This countDown therefore
        // runs only after the background parts of all tasks already queued there, which are the
        // tasks started with execute().
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private BitmapSticker fill(StickerActivity a, int cell, File file) {
        ControlPoint2 b = view(a).addButtons.get(cell);
        tap(view(a), b.x, b.y);
        // Answers with the single "path" extra.
        return answerGallery(a, shadowOf(a).getNextStartedActivityForResult(), new Intent().putExtra("path", file.getAbsolutePath()), b);
    }

    /** Gives the gallery's answer and waits until the photo fills the cell of button b. */
    private BitmapSticker answerGallery(StickerActivity a, ShadowActivity.IntentForResult req, Intent data, ControlPoint2 b) {
        StickerView v = view(a);
        int before = v.getImages().size();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
        awaitBackground();
        // Right after the background part, the sticker count is unchanged; the photo is added only
        // when the UI thread runs.
        assertEquals("the photo joins the view on the UI thread", before, v.getImages().size());
        // Waits for both the new sticker and the cell's plus being hidden, then clears dialog
        // state the tap may have left.
        waitUntil(() -> v.getImages().size() > before && b.hidden);
        ShadowAlertDialog.reset();
        // New photos are appended, so the last item is the one just added.
        return (BitmapSticker) v.getImages().get(v.getImages().size() - 1);
    }

    private static Bitmap icon(Activity a) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The icon is decoded as RGB_565 before its pixel is compared with the rendered view.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(a.getResources(), R.drawable.btn_grid_add_phot_normal, opt);
    }

    private static int cellsHolding(float x, float y) {
        int n = 0;
        for (Path p : PathRegistry.paths) {
            n += contains(p, x, y) ? 1 : 0;
        }
        return n;
    }

    private static RectF bounds(Path path) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r;
    }

    private static Bitmap crop(Bitmap b, RectF r) {
        // Trims 3 px on every side, so pixels on the cell's edge are left out of the count.
        return Bitmap.createBitmap(b, (int) r.left + 3, (int) r.top + 3, (int) r.width() - 6, (int) r.height() - 6);
    }

    private static void tap(View v, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point, with no moves in between.
        send(v, down, MotionEvent.ACTION_DOWN, x, y);
        send(v, down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void drag(View v, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        send(v, down, MotionEvent.ACTION_DOWN, x1, y1);
        // Four evenly spaced moves; for example, a drag from 0 to 40 passes through 10, 20, 30 and
        // 40.
        for (int i = 1; i <= 4; i++) {
            send(v, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        send(v, down, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /** Sends a touch through the window, at the view's (x, y) pairs, as the screen delivers it. */
    private static void send(View v, long down, int action, float... xy) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float[] w = xy.clone();
        for (int i = 0; i < w.length; i++) {
            // Even indices are x values and odd ones are y, so each gets the view's window offset
            // on its own axis.
            w[i] += loc[i % 2];
        }
        // Dispatching from the root view lets parent views see the touch before StickerView, as a
        // real screen touch would.
        v.getRootView().dispatchTouchEvent(event(down, action, w));
    }

}
