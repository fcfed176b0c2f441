/*
 * Drives the irregular and shape collage editor through Robolectric with native graphics, once for
 * each of two templates, and checks each user job by rendering the sticker view to a bitmap and
 * sampling pixels at the cells' add-button points. open starts the activity with the template
 * extras and sends its AsyncTask work into the background list. settle then runs that work in
 * rounds, drawing a frame before each round, until nothing new is queued. Taps and drags are fed
 * in as MotionEvents, and every activity the editor starts is answered with receiveResult instead
 * of being run. fill chains these steps to put a picture file into one cell, and most tests start
 * from it.
 */
package com.km.photobox.path;

import static com.km.photobox.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.cutpastelib.CutPasteLibActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photobox.EffectsActivity;
import com.km.photobox.R;
import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.objects.ControlPoint2;
import com.km.photobox.utils.ColorPreferences;
import com.km.photobox.utils.LoadingDialog;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The irregular/shape editor started as the style chooser starts it, for one irregular and one
 * shape template, with real image files as picker results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityPathTest {
    /**
     * Filled by the executor that open installs and emptied only by settle. JUnit builds a new
     * test instance per test, so each test starts with an empty queue, and settle leaves it empty
     * before a loop opens its next template.
     */
    private final List<Runnable> background = new ArrayList<Runnable>();
    /**
     * Three test colours with widely separated channels, so a sampled pixel can be matched to one
     * picture and not mistaken for another picture, a texture or the add icon.
     */
    private static final int RED = Color.rgb(220, 20, 20), BLUE = Color.rgb(20, 40, 220), GREEN = Color.rgb(20, 200, 40);

    private static int[][] templates() {
        return new int[][]{{102, CollageLayouts.irregularShapeRawIds[0]}, {103, CollageLayouts.shapeRawIds[0]}};
    }

    // ---- jobs ----

    @Test
    public void opensTemplateWithTitleTextureAndOneAddButtonPerCell() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            // One row per cell of the chosen layout, so its length is the expected number of add
            // buttons.
            float[][] rows = t[0] == 103 ? CollageLayouts.getShapeLayout(t[1]) : CollageLayouts.getIrregularLayout(t[1]);
            assertEquals(a.getString(t[0] == 103 ? R.string.label_name_shape_grids : R.string.label_name_irregular_grids),
                    a.getSupportActionBar().getTitle().toString());
            assertEquals(rows.length, v.buttonItems.size());
            Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.btn_grid_add_phot_normal);
            Bitmap shot = render(v);
            for (ControlPoint2 b : v.buttonItems) {
                assertFalse(b.hidden);
                assertTrue(contains(b.getPath(), b.x, b.y));
                // The add icon is expected to be drawn centred on the button point, so the centre
                // pixel of the decoded icon must show there.
                assertNear(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), shot.getPixel((int) b.x, (int) b.y));
            }
            assertEquals(480, v.getTexture().getWidth());
            assertEquals(20, ((LinearLayout) a.findViewById(R.id.containerTextures)).getChildCount());
        }
    }

    @Test
    public void fillsTheTappedCellFromTheGalleryAndNothingOnCancel() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            ControlPoint2 b = v.buttonItems.get(1);
            tap(v, b.x, b.y);
            // getBooleanExtra is given true as its default, so the check at 107 only passes when
            // MULTI_SELECT is present and false.
            ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(GalleryTabActivity.class.getName(), req.intent.getComponent().getClassName());
            assertEquals(100, req.requestCode);
            assertFalse(req.intent.getBooleanExtra(GalleryConstants.MULTI_SELECT, true));
            // A cancel with null data must add nothing. settle runs any background work first, so
            // a late load would still show up in getImages.
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
            settle(v);
            assertTrue(v.getImages().isEmpty());

            // The cancelled request was already taken at 104, so fill's own tap starts a fresh
            // gallery request for the same cell.
            fill(a, 1, image("red.png", RED));
            StickerItem item = (StickerItem) v.getImages().get(0);
            assertTrue(b.hidden);
            assertTrue(contains(item.getClipPath(), b.x, b.y));
            Bitmap shot = render(v);
            assertNear(RED, shot.getPixel((int) b.x, (int) b.y));
            // The photo is clipped to its own cell, so no other button point may render red.
            for (ControlPoint2 other : v.buttonItems) {
                if (other != b) {
                    assertFalse(near(RED, shot.getPixel((int) other.x, (int) other.y)));
                }
            }
        }
    }

    @Test
    public void dragPinchAndTwistMoveScaleAndTurnThePhotoInsideItsCell() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            ControlPoint2 b = v.buttonItems.get(0);
            StickerItem item = fill(a, 0, image("red.png", RED));
            // Baseline values. The drag and pinch checks below are relative to these.
            float cx = item.getCenterX(), cy = item.getCenterY(), scale = item.getScaleX();

            // drag splits the move into four steps, yet the net shift must come out as exactly
            // (12, 8).
            drag(v, b.x, b.y, b.x + 12, b.y + 8);
            assertEquals(cx + 12, item.getCenterX(), 0.01);
            assertEquals(cy + 8, item.getCenterY(), 0.01);

            long down = SystemClock.uptimeMillis();
            float x = b.x, y = b.y;
            // The first finger goes down 20 left of the button, and the second goes down 20 right
            // of it as pointer index 1.
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x - 20, y));
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y));
            // The spread grows from 40 to 80, so the scale must double.
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y));
            assertEquals(scale * 2, item.getScaleX(), 0.01);
            // The spread stays 80 but turns from horizontal to vertical, so the angle must reach
            // π/2 while the scale stays the same.
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40));
            assertEquals(Math.PI / 2, item.getAngle(), 0.01);
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 40, x, y + 40));
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y - 40));
            idle();
            // A two-finger gesture ending over the photo must not count as a tap that opens the
            // options dialog.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            Bitmap shot = render(v);
            // Index 0 is the moved cell. Even enlarged and turned, the photo must stay clipped
            // away from every other cell.
            for (int i = 1; i < v.buttonItems.size(); i++) {
                assertFalse(near(RED, shot.getPixel((int) v.buttonItems.get(i).x, (int) v.buttonItems.get(i).y)));
            }
        }
    }

    @Test
    public void droppingAPhotoOnAnotherCellSwapsThePhotos() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            ControlPoint2 b0 = v.buttonItems.get(0), b1 = v.buttonItems.get(1);
            File red = image("red.png", RED), blue = image("blue.png", BLUE);
            StickerItem first = fill(a, 0, red);
            fill(a, 1, blue);
            // The drag starts on the photo in cell 0 and ends on the filled cell 1.
            drag(v, b0.x, b0.y, b1.x, b1.y);
            Bitmap shot = render(v);
            assertNear(BLUE, shot.getPixel((int) b0.x, (int) b0.y));
            assertNear(RED, shot.getPixel((int) b1.x, (int) b1.y));
            // The item object stays with cell 0 and now holds the blue file. A swap exchanges the
            // pictures and keeps the items and their clips.
            assertEquals(blue.getAbsolutePath(), first.getImagePath());
            assertTrue(contains(first.getClipPath(), b0.x, b0.y));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void editReplacesThePhotoInItsCellWithTheEffectsOutput() throws Exception {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            ControlPoint2 b = v.buttonItems.get(0);
            File red = image("red.png", RED);
            StickerItem item = fill(a, 0, red);
            // Red area at the default padding. 186 then sets padding 20 so the edited picture can
            // be checked against the padded area.
            int full = count(render(v), RED);
            ((SeekBar) a.findViewById(R.id.seekbar_adjust_padding)).setProgress(20);
            int padded = count(render(v), RED);

            tap(v, b.x, b.y);
            // In this options list, item 0 is the edit action that starts the effects screen.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(EffectsActivity.class.getName(), req.intent.getComponent().getClassName());
            assertEquals(200, req.requestCode);
            assertEquals(red.getAbsolutePath(), req.intent.getStringExtra("inputpath"));
            String out = req.intent.getStringExtra("savepath");
            assertTrue(out.startsWith(new File(CollageLayouts.cacheDir).getAbsolutePath()));
            // The effects screen is never run, so the test writes its output file itself at the
            // requested save path.
            new File(out).getParentFile().mkdirs();
            write(new File(out), GREEN, 120, 90);
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
            idle();

            assertEquals(1, v.getImages().size());
            StickerItem edited = (StickerItem) v.getImages().get(0);
            // Editing replaces the item with a new one, but that item must keep the old clip path
            // and the padding.
            assertNotEquals(item, edited);
            assertEquals(out, edited.getImagePath());
            assertEquals(item.getClipPath(), edited.getClipPath());
            Bitmap shot = render(v);
            assertNear(GREEN, shot.getPixel((int) b.x, (int) b.y));
            assertEquals(0, count(shot, RED));
            // Green must cover the padded area, not the full one, within 5% of the full red count.
            assertEquals(padded, count(shot, GREEN), full * 0.05);
        }
    }

    @Test
    public void cutPasteKeepsTheOutlinedPartAndOffersTheOriginalOnTheNextCut() {
        // Only the irregular template is used here.
        StickerActivityPath a = open(templates()[0]);
        StickerViewPath v = view(a);
        ControlPoint2 b = v.buttonItems.get(1);
        File red = image("red.png", RED);
        StickerItem item = fill(a, 1, red);
        tap(v, b.x, b.y);
        // Item 2 of the options starts the cut tool with request code 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CutPasteLibActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(10, req.requestCode);
        assertEquals(red.getAbsolutePath(), req.intent.getStringExtra("inputpath"));
        File out = new File(req.intent.getStringExtra("savepath"));
        assertTrue(out.getParentFile().getName().startsWith("CutPaste_"));
        CutPasteLibActivity cut = cutLeftHalf(req.intent);
        // The cut activity's own result code and result intent are handed back to the editor.
        shadowOf(a).receiveResult(req.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        idle();
        assertEquals(out.getAbsolutePath(), item.getImagePath());
        Bitmap shot = render(v);
        float x = item.getCenterX(), y = item.getCenterY();
        // Both sample points must lie inside the cell's clip. Then a texture colour on the right
        // can only mean the cut removed the picture there, not that the clip ended.
        assertTrue(contains(item.getClipPath(), x - 15, y) && contains(item.getClipPath(), x + 15, y));
        assertNear(RED, shot.getPixel((int) x - 15, (int) y));
        assertTrue(nearAny(textureColors(v.getTexture()), shot.getPixel((int) x + 15, (int) y)));

        tap(v, b.x, b.y);
        // Once a cut exists, the same option opens a second two-item dialog titled with cut_option
        // instead of starting the cutter at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.cut_option), shadowOf(options).getTitle());
        assertEquals(2, options.getListView().getCount());
        shadowOf(options).clickOnItem(1);
        req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10, req.requestCode);
        // Item 1 restarts the cut from image_original.png kept in the previous output folder, not
        // from the cut result.
        assertEquals(new File(out.getParentFile(), "image_original.png").getAbsolutePath(), req.intent.getStringExtra("inputpath"));
    }

    @Test
    public void removeEmptiesTheCellAndBringsBackItsAddButton() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            ControlPoint2 b = v.buttonItems.get(0);
            fill(a, 0, image("red.png", RED));
            tap(v, b.x, b.y);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A photo's option list has one row per entry of R.array.Options, and item 1 removes
            // the photo.
            assertEquals(a.getResources().getStringArray(R.array.Options).length, d.getListView().getCount());
            shadowOf(d).clickOnItem(1);
            assertTrue(v.getImages().isEmpty());
            assertFalse(b.hidden);
            assertEquals(0, count(render(v), RED));
        }
    }

    @Test
    public void stickersAreMovableOverlaysThatNeverSwapWithPhotosAndCanBeRemoved() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            // New stickers appear at the view centre, so the photo goes in the cell under it. That
            // shows whether dragging the sticker disturbs the photo.
            int cell = centreCell(v);
            StickerItem photo = fill(a, cell, image("red.png", RED));
            Bitmap photoBitmap = photo.getBitmap();
            a.findViewById(R.id.imageViewSticker).performClick();
            ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(StickerCategoryActivity.class.getName(), req.intent.getComponent().getClassName());
            assertEquals(130, req.requestCode);
            // The default 0 makes this fail when the top_bar extra is missing.
            assertEquals(R.drawable.bg_searchbar, req.intent.getIntExtra("top_bar", 0));
            ArrayList<String> uris = new ArrayList<String>();
            uris.add("file://" + image("sticker.png", GREEN, 40, 40).getAbsolutePath());
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", uris));
            idle();

            // The sticker is added after the photo, so it has index 1.
            assertEquals(2, v.getImages().size());
            StickerItem sticker = (StickerItem) v.getImages().get(1);
            assertTrue(sticker.isOverlay());
            assertEquals(v.getWidth() / 2f, sticker.getCenterX(), 1);
            assertEquals(v.getHeight() / 2f, sticker.getCenterY(), 1);

            int x = v.getWidth() / 2 + 15, y = v.getHeight() / 2 + 10;
            drag(v, v.getWidth() / 2, v.getHeight() / 2, x, y);
            assertEquals(x, sticker.getCenterX(), 1);
            // Dropping the sticker over the photo must not swap it in or reload the photo. The
            // photo must still hold the same bitmap.
            assertEquals(photoBitmap, photo.getBitmap());
            assertNear(GREEN, render(v).getPixel(x, y));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            tap(v, x, y);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A sticker gets the shorter R.array.Options1 list, and its item 0 removes it so the
            // red photo shows again.
            assertEquals(a.getResources().getStringArray(R.array.Options1).length, d.getListView().getCount());
            shadowOf(d).clickOnItem(0);
            assertEquals(1, v.getImages().size());
            assertNear(RED, render(v).getPixel(x, y));
        }
    }

    @Test
    public void textArtResultIsAddedCentredAsAMovableItem() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            fill(a, centreCell(v), image("red.png", RED));
            a.findViewById(R.id.imageViewAddText).performClick();
            ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(TextArtLibActivity.class.getName(), req.intent.getComponent().getClassName());
            assertEquals(149, req.requestCode);
            // The default true makes this pass only when TOOLBAR_OPTION is sent as false. The
            // default 0 on the next line likewise requires a texture id to be sent.
            assertFalse(req.intent.getBooleanExtra(TextArtConstants.TOOLBAR_OPTION, true));
            assertNotEquals(0, req.intent.getIntExtra(TextArtConstants.TEXTURE_ID, 0));
            File text = image("text.png", BLUE, 80, 30);
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("textimgurl", text.getAbsolutePath()));
            idle();

            StickerItem item = (StickerItem) v.getImages().get(1);
            assertTrue(item.isSticker());
            int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
            assertNear(BLUE, render(v).getPixel(cx, cy));
            drag(v, cx, cy, cx + 30, cy + 20);
            Bitmap shot = render(v);
            assertNear(BLUE, shot.getPixel(cx + 30, cy + 20));
            // 15 px left of the old centre is clear of the moved text, so the photo must still
            // show there.
            assertNear(RED, shot.getPixel(cx - 15, cy));
        }
    }

    @Test
    public void freehandDrawsStrokesWithUndoRedoAndDoneOrClosingGivesTouchesBack() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            ControlPoint2 b = v.buttonItems.get(0);
            StickerItem item = fill(a, 0, image("red.png", RED));
            View panel = a.findViewById(R.id.layouttopBarFreeHand);

            // The first click opens the freehand panel. While it is open, drags draw strokes
            // instead of moving the photo, as 348 checks.
            a.findViewById(R.id.imageViewDrawFreehand).performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            Bitmap before = render(v);
            float cx = item.getCenterX();
            drag(v, b.x - 20, b.y, b.x + 20, b.y);
            assertEquals(cx, item.getCenterX(), 0.01);
            Bitmap drawn = render(v);
            assertFalse(drawn.sameAs(before));
            // The pen draws in the saved colour: white at first, then the one picked below.
            assertNear(ColorPreferences.getColor(a), drawn.getPixel((int) b.x, (int) b.y));
            // Undo must restore the frame exactly as it was before the stroke, and redo must
            // restore the stroke exactly.
            a.findViewById(R.id.imageViewUndoClick).performClick();
            assertTrue(render(v).sameAs(before));
            a.findViewById(R.id.imageViewRedoClick).performClick();
            assertTrue(render(v).sameAs(drawn));
            // The marker (1.5 x size wide) at size 40 through the picker, against the pen's 15.
            // Opening the panel showed the picker: the size button hides it and shows it again.
            a.findViewById(R.id.imageViewBrushSize).performClick();
            a.findViewById(R.id.imageViewBrushSize).performClick();
            ViewGroup colors = a.findViewById(R.id.colorRelative);
            // The picker is taken as the last child added to colorRelative.
            View picker = colors.getChildAt(colors.getChildCount() - 1);
            picker.findViewWithTag("Marker").performClick();
            ((SeekBar) picker.findViewWithTag("size")).setProgress(40);
            // Colour swatches are found by their ARGB int tag.
            picker.findViewWithTag(0xFF1E88E5).performClick();
            // The marker stroke runs 80 px lower so it does not overlap the pen stroke counted at
            // 368.
            drag(v, b.x - 20, b.y + 80, b.x + 20, b.y + 80);
            Bitmap marked = render(v);
            // Counted at column b.x: the pen stroke is about 15 rows thick, and the marker at size
            // 40 is about 1.5 × 40 = 60, each within 2.
            assertEquals(15, rowsChanged(before, drawn, (int) b.x), 2);
            assertEquals(60, rowsChanged(drawn, marked, (int) b.x), 2);
            assertFalse(near(0xFF1E88E5, marked.getPixel((int) b.x, (int) b.y + 80)));

            // Done closes the panel and gives touches back, so the next drag moves the photo by
            // 10.
            a.findViewById(R.id.imageViewDoneClick).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            drag(v, b.x, b.y, b.x + 10, b.y);
            assertEquals(cx + 10, item.getCenterX(), 0.01);

            a.findViewById(R.id.imageViewDrawFreehand).performClick();
            // A second click on the freehand button also closes the panel and gives touches back.
            // The photo then ends at cx + 20 in total.
            a.findViewById(R.id.imageViewDrawFreehand).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            drag(v, b.x, b.y, b.x + 10, b.y);
            assertEquals(cx + 20, item.getCenterX(), 0.01);
        }
    }

    @Test
    public void theViewDrawsBeforeItsFrameAndKeepsDrawnShapesUnderTheStrokes() {
        StickerActivityPath a = open(templates()[0]);
        StickerViewPath v = view(a);
        // a view drawn before its frame bitmap is set shows its texture
        StickerViewPath bare = new StickerViewPath(a);
        bare.setTexture(v.getTexture());
        bare.layout(0, 0, v.getWidth(), v.getHeight());
        // The middle pixel must be one of the texture's colours, showing the texture is drawn
        // though no frame bitmap is set.
        assertTrue(nearAny(textureColors(v.getTexture()), render(bare).getPixel(v.getWidth() / 2, v.getHeight() / 2)));

        Shape shape = new Shape();
        // The shape fills the whole view with blue. A stroke drawn later must still show on top of
        // it.
        v.addObject(shape);
        // a shape has no picture to filter, even as the only entry
        v.applyFilter(a, false, new int[]{10, 10});
        ControlPoint2 b = v.buttonItems.get(0);
        a.findViewById(R.id.imageViewDrawFreehand).performClick();
        drag(v, b.x - 20, b.y, b.x + 20, b.y);
        // The drag's own frames have already drawn the shape, so the counter is reset to count the
        // next render alone.
        shape.draws = 0;
        Bitmap shot = render(v);
        // One render must draw the shape exactly once, and the pen colour must win at the stroke
        // point.
        assertEquals(1, shape.draws);
        assertNear(ColorPreferences.getColor(a), shot.getPixel((int) b.x, (int) b.y));
    }

    @Test
    public void texturePanelSetsTheChosenTexture() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            a.findViewById(R.id.image_view_edit).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.teture_option).getVisibility());
            LinearLayout container = a.findViewById(R.id.containerTextures);
            // Two different thumbnails are picked, so the second click must replace the first
            // texture.
            for (int k : new int[]{2, 11}) {
                container.getChildAt(k).performClick();
                Bitmap tile = BitmapFactory.decodeResource(a.getResources(), CollageLayouts.textureIds[k]);
                Bitmap texture = v.getTexture();
                // The points include ones past one and two tile widths and heights, plus one near
                // the far corner of the 480-wide texture. Matching them through the modulo shows
                // the tile is repeated across the texture.
                for (int[] p : new int[][]{{3, 5}, {tile.getWidth() + 7, 2 * tile.getHeight() + 1}, {470, 590}}) {
                    assertNear(tile.getPixel(p[0] % tile.getWidth(), p[1] % tile.getHeight()), texture.getPixel(p[0], p[1]));
                }
            }
        }
    }

    @Test
    public void paddingAndZoomSlidersShrinkThePhotos() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            fill(a, 0, image("red.png", RED));
            a.findViewById(R.id.imageViewborder).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_border_option).getVisibility());
            int full = count(render(v), RED);
            SeekBar padding = a.findViewById(R.id.seekbar_adjust_padding);
            padding.setProgress(20);
            // 0.64 is 0.8 × 0.8, which fits each side of the photo shrinking to about 80% at
            // padding 20.
            assertEquals(0.64, count(render(v), RED) / (double) full, 0.08);
            padding.setProgress(0);
            // Padding 0 must bring back exactly the full area.
            assertEquals(full, count(render(v), RED));
            ((SeekBar) a.findViewById(R.id.seekbar_adjust_zoom)).setProgress(0);
            // 0.25 is 0.5 × 0.5, which fits each side being halved at zoom 0.
            assertEquals(0.25, count(render(v), RED) / (double) full, 0.05);
        }
    }

    @Test
    public void threeDToggleShadesTheCellEdgesAndIsInheritedByNewPhotos() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            StickerItem item = fill(a, 0, image("red.png", RED));
            int flat = count(render(v), RED);
            a.findViewById(R.id.imageView3DOption).performClick();
            assertTrue(v.is3DEnabled());
            Bitmap shot = render(v);
            // The shaded edges take red pixels away, so 3D must cut the red count by more than 3%.
            assertTrue(count(shot, RED) < flat * 0.97);
            // raised: light just inside the upper left edge, dark just inside the lower right one
            ControlPoint2 b = v.buttonItems.get(0);
            // The loops step diagonally from the button point, one pixel at a time, until the next
            // point leaves the clip. up and down are the steps to the upper-left and lower-right
            // edges, and the samples are taken 3 px back inside.
            int up = 0, down = 0;
            while (contains(item.getClipPath(), b.x - up - 1, b.y - up - 1)) up++;
            while (contains(item.getClipPath(), b.x + down + 1, b.y + down + 1)) down++;
            assertTrue(luma(shot.getPixel((int) b.x - up + 3, (int) b.y - up + 3)) > luma(RED));
            assertTrue(luma(shot.getPixel((int) b.x + down - 3, (int) b.y + down - 3)) < luma(RED));
            // This photo arrives while 3D is on. Its blue count only rises by over 3% when 3D is
            // turned off if it took the 3D shading.
            fill(a, 1, image("blue.png", BLUE));
            int blue3d = count(render(v), BLUE);
            a.findViewById(R.id.imageView3DOption).performClick();
            assertFalse(v.is3DEnabled());
            // filling the neighbour may change a few anti-aliased pixels on the shared border
            assertEquals(flat, count(render(v), RED), 8);
            assertTrue(blue3d < count(render(v), BLUE) * 0.97);
        }
    }

    @Test
    public void saveWritesTheCollageCroppedToTheFrameWithoutAddButtons() {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            StickerViewPath v = view(a);
            // The output folder sits under external storage, using the app's image_path string.
            File dir = new File(Environment.getExternalStorageDirectory() + a.getString(R.string.image_path));
            shadowOf(a).clickMenuItem(R.id.action_save);
            settle(v);
            assertEquals(a.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
            // Saving with no photo only shows the toast and writes no file.
            assertFalse(dir.exists() && dir.list().length > 0);

            ControlPoint2 b0 = v.buttonItems.get(0), b1 = v.buttonItems.get(1);
            fill(a, 0, image("red.png", RED));
            // Draws a frame before saving. The cache has been cleared by then.
            render(v);
            shadowOf(a).clickMenuItem(R.id.action_save);
            settle(v);
            assertEquals(1, dir.list().length);
            Bitmap saved = BitmapFactory.decodeFile(dir.listFiles()[0].getAbsolutePath());
            Rect clip = v.getClipRect();
            assertEquals(clip.width(), saved.getWidth());
            assertEquals(clip.height(), saved.getHeight());
            // The saved image is cropped to the clip rect, so view points are shifted by its left
            // and top.
            assertNear(RED, saved.getPixel((int) b0.x - clip.left, (int) b0.y - clip.top));
            Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.btn_grid_add_phot_normal);
            // Cell 1 is empty, yet its add icon must not show in the saved image.
            assertFalse(near(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2),
                    saved.getPixel((int) b1.x - clip.left, (int) b1.y - clip.top)));
            // The buttons are hidden only while saving.
            assertFalse(v.hideButtons);
            // Clears the folder so the next template's empty-save check and the count of one file
            // start fresh.
            deleteAll(dir);
        }
    }

    @Test
    public void backClosesAnOpenPanelFirstThenLeavesAndClearsTheWorkingCopies() throws Exception {
        for (int[] t : templates()) {
            StickerActivityPath a = open(t);
            // A working copy placed in the cache folder. Leaving must delete the whole cacheDir.
            File copy = new File(CollageLayouts.cacheDir, "Edit_1/1.png");
            copy.getParentFile().mkdirs();
            write(copy, GREEN, 120, 90);
            a.findViewById(R.id.image_view_edit).performClick();
            // The first back only closes the open texture panel. The second finishes the activity.
            a.onBackPressed();
            assertEquals(View.GONE, a.findViewById(R.id.teture_option).getVisibility());
            assertFalse(a.isFinishing());
            a.onBackPressed();
            assertTrue(a.isFinishing());
            assertFalse(new File(CollageLayouts.cacheDir).exists());
        }
    }

    // ---- helpers ----

    /** A drawn shape that paints the whole view blue and counts its draws. */
    private static class Shape implements DrawableItem {
        /**
         * The number of draw calls. The test sets it back to zero before the frame it wants to
         * count.
         */
        int draws;

        public void draw(Canvas canvas) {
            draws++;
            canvas.drawColor(BLUE);
        }

        public void load(Resources res, RectF bounds) { }
        public boolean isOverlay() { return false; }
        /**
         * Never hit, so touches always pass through the shape to the items and cells below.
         */
        public boolean containsPoint(float x, float y) { return false; }
        public float getCenterX() { return 0; }
        public float getCenterY() { return 0; }
        public float getScaleX() { return 1; }
        public float getScaleY() { return 1; }
        public float getAngle() { return 0; }
        /**
         * Returns false and ignores the callback.
         */
        public boolean applyLayout(StickerItem.ItemLayoutCallback cb) { return false; }
    }

    private StickerActivityPath open(int[] template) {
        // Clears dialogs left from a previous open, so later null checks on getLatestAlertDialog
        // see only this activity's dialogs.
        ShadowAlertDialog.reset();
        Intent intent = new Intent().putExtra("frame", template[1]).putExtra("type", template[0]);
        intent.setClassName("com.km.photobox", StickerActivityPath.class.getName());
        // Must come before the activity is built, so the AsyncTasks it starts on setup wait in
        // background until settle runs them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        StickerActivityPath a = Robolectric.buildActivity(StickerActivityPath.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must still be up, since no background work has run yet.
        assertTrue("loading shown while the paths are built", loading instanceof LoadingDialog && loading.isShowing());
        settle(view(a));
        // After settle, the dialog must be gone and the cell buttons must be built.
        assertFalse(loading.isShowing());
        assertFalse(view(a).buttonItems.isEmpty());
        return a;
    }

    /** The cell holding the middle of the view, where new stickers and text appear. */
    private static int centreCell(StickerViewPath v) {
        // Returns the first cell whose path contains the view's middle. If none does, it throws,
        // because the sticker tests need a photo under that point.
        for (int i = 0; i < v.buttonItems.size(); i++) {
            if (contains(v.buttonItems.get(i).getPath(), v.getWidth() / 2f, v.getHeight() / 2f)) {
                return i;
            }
        }
        throw new AssertionError("no cell in the middle");
    }

    private static StickerViewPath view(Activity a) {
        return a.findViewById(R.id.sticker);
    }

    /** Taps "+" number cell, answers the gallery with file and waits for the photo to be placed. */
    private StickerItem fill(StickerActivityPath a, int cell, File file) {
        StickerViewPath v = view(a);
        int before = v.getImages().size();
        ControlPoint2 b = v.buttonItems.get(cell);
        tap(v, b.x, b.y);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The gallery answers with the file in the "path" extra.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        settle(v);
        // A new image must be added and the cell's add button hidden.
        assertTrue(v.getImages().size() > before && b.hidden);
        // Clears any dialog so later dialog checks are not fooled by one from this fill.
        ShadowAlertDialog.reset();
        // Assumes the new photo is appended, so it is the last image.
        return (StickerItem) v.getImages().get(v.getImages().size() - 1);
    }

    private static void idle() {
        // Runs the main-looper tasks that are due, including results posted by the background
        // jobs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws a frame, as the screen does after each layout, then runs the queued background work
     * and the results it posts, until none is left.
     */
    private void settle(View v) {
        while (true) {
            // Draws only once the view has a size from layout.
            if (v.getWidth() > 0) {
                render(v);
            }
            idle();
            if (background.isEmpty()) {
                return;
            }
            // Jobs can queue more work while they run, and adding to background while looping over
            // it would throw ConcurrentModificationException. So a copy is run and new work waits
            // for the next round.
            List<Runnable> jobs = new ArrayList<Runnable>(background);
            background.clear();
            for (Runnable job : jobs) {
                job.run();
            }
        }
    }

    private static void deleteAll(File f) {
        // Children are removed first, because File.delete does not remove a folder that still has
        // files in it.
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deleteAll(c);
            }
        }
        f.delete();
    }

    /** A tap at view point (x, y), sent through the window as the screen sends it. */
    private static void tap(View v, float x, float y) {
        int[] at = new int[2];
        // The touch goes to the root view, so the view's offset in the window is added to turn
        // view coordinates into window coordinates.
        v.getLocationInWindow(at);
        // A zero top offset would make the window point the same as the view point, and the
        // conversion would go unchecked.
        assertTrue(at[1] > 0);
        View window = v.getRootView();
        // DOWN then UP at one point with the same down time and no move is read as a tap.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x + at[0], y + at[1]));
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x + at[0], y + at[1]));
        idle();
    }

    private static void drag(View v, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x1, y1));
        // Four equal steps. For a move from 0 to 12, the MOVE events fall at 3, 6, 9 and 12. The
        // events go to the view itself, in view coordinates.
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4));
        }
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x2, y2));
        idle();
    }

}
