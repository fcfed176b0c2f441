/*
 * Robolectric tests with native graphics that drive MovingGridActivity as a user would, through
 * intents, clicks and synthetic touch events. They judge the result mostly by rendering the
 * StickerView into a bitmap and sampling its pixels. Photos are generated flat-colour PNGs, so the
 * colour at a cell's centre tells which photo sits there. Each test opens the screen through a
 * helper that stores the controller, activity and view in fields. Every touch or click is followed
 * by draining the main looper, and background filter work is awaited by polling the latest
 * progress dialog.
 */
package com.km.movinggrids;

import static com.km.photobox.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.movinggrids.view.Sticker;
import com.km.movinggrids.view.StickerView;
import com.km.photobox.R;
import com.km.photobox.collage.CollageLayouts;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovingGridActivityTest {
    /**
     * Left-half colours of photos 0 to 4; photos(n) indexes this array, so a test can open at most
     * five photos.
     */
    private static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA};
    /**
     * MARK gives photo 0 a distinct right half when a test sets rightOfFirst; CIRCLE and DIAMOND
     * are the colours expected of the first two stickers in the picker.
     */
    private static final int MARK = 0xFF123456, CIRCLE = 0xFFE6283C, DIAMOND = 0xFFF0B414;

    /**
     * Set by every photos call; tests compare the stickers' image paths against it.
     */
    private ArrayList<String> paths;
    /**
     * Must be set before the screen is opened, because photos reads it when writing photo 0.
     */
    private int rightOfFirst = COLORS[0]; // colour of the right half of photo 0
    private ActivityController<MovingGridActivity> controller;
    private MovingGridActivity activity;
    private StickerView view;

    // ---- jobs ----

    @Test
    public void opensThePhotosInALayoutOfTheirCount() throws Exception {
        // Each pass opens a fresh screen, and the helper overwrites the stored fields.
        for (int n : new int[]{3, 5}) {
            openFromMain(n);
            assertPhotosTileTheSquare(n);
            // Expects the default padding of 10 on a freshly opened screen.
            assertEquals(10, s(0).getPadding());
            assertEquals(n, view.getLayersCount());
        }
        // CollageEditingActivity passes the stored layout index: template 7 of four is a staggered 2x2
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovingGridActivity.class);
        intent.putStringArrayListExtra("arrayImage", photos(4));
        intent.putExtra("index", 7);
        open(intent);
        // The cells are expected in the square below the clip's top, in fractions of its side w: a
        // third and two thirds across the upper half, and two thirds across the lower half.
        float w = view.getWidth(), top = view.getClipRect().top;
        assertRect(0, top, w * .333f, top + w / 2, s(0).bounds);
        assertRect(w * .333f, top, w, top + w / 2, s(1).bounds);
        assertRect(0, top + w / 2, w * .667f, top + w, s(2).bounds);
        assertEquals(20f, s(0).getCornerRadius(), 0);
        assertPhotosTileTheSquare(4);
        // an index the category lacks closes the screen
        intent.putExtra("index", 10);
        open(intent);
        assertTrue(activity.isFinishing());
    }

    /**
     * Each thumbnail is clicked in turn and the five cells' bounds are joined into one string. Ten
     * distinct strings mean no two layouts coincide, and every layout must still tile the square
     * with the photos in their original order.
     */
    @Test
    public void thumbnailStripOffersTenLayoutsAndKeepsThePhotosInOrder() throws Exception {
        openFromMain(5);
        click(R.id.imageView_change_grid);
        assertTrue(activity.findViewById(R.id.grid_layout_option).isShown());
        ViewGroup strip = activity.findViewById(R.id.linearLayout_grid_thumbnail);
        assertEquals(10, strip.getChildCount());
        Set<String> layouts = new HashSet<>();
        for (int k = 0; k < 10; k++) {
            strip.getChildAt(k).performClick();
            idle();
            assertPhotosTileTheSquare(5);
            StringBuilder cells = new StringBuilder();
            for (int i = 0; i < 5; i++)
                cells.append(s(i).bounds.toShortString());
            layouts.add(cells.toString());
        }
        assertEquals(10, layouts.size());
    }

    /**
     * Pans photo 0 within its cell and then pinches it, checking both the sticker's transform and
     * the rendered pixels.
     */
    @Test
    public void fingersPanScaleAndRotateAPhotoInItsCell() throws Exception {
        rightOfFirst = MARK;
        openGrid(4, 0);
        Sticker a = s(0);
        float cx = a.bounds.centerX(), cy = a.bounds.centerY();
        // Five pixels inside the padding, on the photo's left edge.
        int edge = (int) (a.bounds.left + a.getPadding() + 5);
        assertNear(COLORS[0], shot().getPixel(edge, (int) cy));
        // After a 40 px pan the photo's colour split sits at cx + 40, so cx + 30 still shows its
        // left half, cx + 50 shows its right half, and the cell's left edge is uncovered.
        drag(cx, cy, cx + 40, cy);
        // Releasing on a photo starts a filter task, so the test waits for it before drawing.
        awaitFilter();
        Bitmap shot = shot();
        assertFalse(near(COLORS[0], shot.getPixel(edge, (int) cy)));
        assertNear(COLORS[0], shot.getPixel((int) cx + 30, (int) cy));
        assertNear(MARK, shot.getPixel((int) cx + 50, (int) cy));

        // two fingers 40 px apart spread to 80 px and turn a quarter turn about their midpoint
        float scale = a.getScaleX(), x = a.getCenterX();
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy);
        // Pointer index 1 is packed into the action, marking the second finger as the one going
        // down.
        touch2(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        // The span goes from 40 to 80 and the line turns from horizontal to vertical, while the
        // midpoint stays at (cx, cy); hence scale times two, angle pi/2 and an unchanged centre.
        touch2(MotionEvent.ACTION_MOVE, cx, cy - 40, cx, cy + 40);
        touch2(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy - 40, cx, cy + 40);
        touch(MotionEvent.ACTION_UP, cx, cy - 40);
        assertEquals(2 * scale, a.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, a.getAngle(), 0.01);
        assertEquals(x, a.getCenterX(), 0.5);
        // the photo, twice as big, now covers the cell's left edge, its right half turned downwards
        shot = shot();
        // With y pointing down, a positive quarter turn carries the photo's right half to below
        // its centre.
        assertNear(COLORS[0], shot.getPixel(edge, (int) cy - 30));
        assertNear(MARK, shot.getPixel(edge, (int) cy + 30));
    }

    @Test
    public void droppingAPhotoOnAnotherCellSwapsThem() throws Exception {
        openGrid(4, 0);
        // The bounds are copied because the stickers' RectF objects are read again after the drop.
        RectF c0 = new RectF(s(0).bounds), c1 = new RectF(s(1).bounds);
        drag(c0.centerX(), c0.centerY(), c1.centerX(), c1.centerY());
        awaitFilter();
        Bitmap shot = shot();
        assertNear(COLORS[1], shot.getPixel((int) c0.centerX(), (int) c0.centerY()));
        assertNear(COLORS[0], shot.getPixel((int) c1.centerX(), (int) c1.centerY()));
        assertEquals(paths.get(1), s(0).getImagePath());
        assertEquals(paths.get(0), s(1).getImagePath());
        // The cell stays where it was; only the photos change places.
        assertEquals(c0, s(0).bounds);
    }

    @Test
    public void draggingASharedEdgeMovesBothCellsAndUndoesOverlapsAndTinyCells() throws Exception {
        openGrid(4, 0);
        // The test treats layout 0 as a and b side by side, above c and d.
        Sticker a = s(0), b = s(1), c = s(2), d = s(3);
        float edge = a.bounds.right, mid = a.bounds.centerY();
        // Confirms where a's right edge is: 15 px past it shows b's photo.
        assertNear(COLORS[1], shot().getPixel((int) edge + 15, (int) mid));
        // a tap selects a photo and shows its inner edge handles
        tap(a.bounds.centerX(), mid);
        awaitFilter();
        // Only a and b, the pair sharing the touched edge, move; c and d keep the old line.
        drag(edge, mid, edge + 30, mid);
        assertEquals(edge + 30, a.bounds.right, 0.5);
        assertEquals(edge + 30, b.bounds.left, 0.5);
        assertEquals(edge, c.bounds.right, 0.5);
        assertEquals(edge, d.bounds.left, 0.5);
        // the widened photo still covers its cell, new strip included; no texture in either cell
        a.setSelected(false);
        Bitmap shot = shot();
        for (Sticker s : new Sticker[]{a, b}) {
            RectF r = new RectF(s.bounds);
            // Sampling starts a pixel past the padding and takes every second pixel in each
            // direction.
            r.inset(s.getPadding() + 1, s.getPadding() + 1);
            for (int y = (int) r.top + 1; y < r.bottom; y += 2)
                for (int x = (int) r.left + 1; x < r.right; x += 2)
                    assertNear(s == a ? COLORS[0] : COLORS[1], shot.getPixel(x, y));
        }

        // a's lower edge, now wider than c, would run into d: undone
        float bottom = a.bounds.bottom;
        drag(a.bounds.centerX(), bottom, a.bounds.centerX(), bottom + 20);
        assertEquals(bottom, a.bounds.bottom, 0);
        assertEquals(bottom, c.bounds.top, 0);
        // upward it overlaps nothing, so a and c move together
        drag(a.bounds.centerX(), bottom, a.bounds.centerX(), bottom - 20);
        assertEquals(bottom - 20, a.bounds.bottom, 0.5);
        assertEquals(bottom - 20, c.bounds.top, 0.5);
        assertEquals(bottom, d.bounds.top, 0);
        // squeezing b under 50 px is undone
        float right = a.bounds.right;
        // Ending 20 px short of b's right edge would leave b only 20 px wide.
        drag(right, a.bounds.centerY(), b.bounds.right - 20, a.bounds.centerY());
        assertEquals(right, a.bounds.right, 0);
        assertEquals(right, b.bounds.left, 0);
        // c's upper edge carries a's lower edge along, which would run a into d: undone
        tap(c.bounds.centerX(), c.bounds.centerY());
        awaitFilter();
        drag(c.bounds.centerX(), c.bounds.top, c.bounds.centerX(), c.bounds.top + 40);
        assertEquals(bottom - 20, c.bounds.top, 0);
        assertEquals(bottom - 20, a.bounds.bottom, 0);
    }

    @Test
    public void effectStripFiltersTheTappedPhotoOnly() throws Exception {
        openFromMain(3);
        RectF c0 = s(0).bounds, c1 = s(1).bounds;
        // Threads present before the first tap are excluded later, so only threads started by the
        // strips are checked.
        Set<Thread> loaders = loaderThreads();
        tap(c0.centerX(), c0.centerY());
        awaitFilter();
        View panel = activity.findViewById(R.id.view_filter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup tiles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrlView)).getChildAt(0);
        assertEquals(68, tiles.getChildCount());
        tiles.getChildAt(8).findViewById(8).performClick(); // Invert
        awaitFilter();
        Bitmap shot = shot();
        // The ~ operator also flips alpha to 0, so 0xFF000000 is ORed back in: 0xFFE53935 is
        // expected to become 0xFF1AC6CA.
        assertNear(0xFF000000 | ~COLORS[0], shot.getPixel((int) c0.centerX(), (int) c0.centerY()));
        assertNear(COLORS[1], shot.getPixel((int) c1.centerX(), (int) c1.centerY()));
        ((ViewGroup) panel).getChildAt(1).performClick(); // done
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_adjust_menu_holder).getVisibility());

        // a strip rebuilt for another photo ends the old strip's loader thread, leaving the screen the last one
        tap(c1.centerX(), c1.centerY());
        awaitFilter();
        Set<Thread> started = loaderThreads();
        started.removeAll(loaders);
        assertFalse(started.isEmpty());
        controller.destroy();
        for (Thread t : started) {
            // Each thread gets up to ten seconds to end after the screen is destroyed.
            t.join(10000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void slidersSetPaddingCornersAndZoom() throws Exception {
        openGrid(4, 0);
        SeekBar corner = activity.findViewById(R.id.seekbar_adjust_corner_round);
        SeekBar padding = activity.findViewById(R.id.seekbar_adjust_padding);
        SeekBar zoom = activity.findViewById(R.id.seekbar_adjust_zoom);
        RectF a = new RectF(s(0).bounds), b = new RectF(s(1).bounds);
        int ay = (int) a.centerY(), by = (int) b.centerY();
        assertNear(COLORS[0], shot().getPixel((int) a.left + 25, ay));
        // At padding 30, a point 25 px inside a cell shows no photo in either cell, while a point
        // 35 px inside does.
        padding.setProgress(30);
        Bitmap shot = shot();
        assertFalse(near(COLORS[0], shot.getPixel((int) a.left + 25, ay)));
        assertFalse(near(COLORS[1], shot.getPixel((int) b.left + 25, by)));
        assertNear(COLORS[0], shot.getPixel((int) a.left + 35, ay));
        corner.setProgress(40);
        // With corners rounded at 40, a point 33 px in from the top-left corner lies outside the
        // photo.
        assertFalse(near(COLORS[0], shot().getPixel((int) a.left + 33, (int) a.top + 33)));

        // with a photo selected, the sliders change it alone
        tap(b.centerX(), b.centerY());
        awaitFilter();
        // These values reach b only: a keeps padding 30 and corners 40, checked at the same points
        // as before.
        padding.setProgress(5);
        corner.setProgress(0);
        shot = shot();
        assertNear(COLORS[1], shot.getPixel((int) b.left + 25, by));
        assertNear(COLORS[1], shot.getPixel((int) b.right - 10, (int) b.top + 10));
        assertFalse(near(COLORS[0], shot.getPixel((int) a.left + 25, ay)));
        assertFalse(near(COLORS[0], shot.getPixel((int) a.left + 33, (int) a.top + 33)));

        // zoom 0.5 about the view centre: a's centre moves halfway in
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        zoom.setProgress(0);
        shot = shot();
        // At zoom 0.5 a point sits halfway between the view centre and its old place, so a's
        // colour appears there and no longer at a's old centre.
        assertNear(COLORS[0], shot.getPixel((int) (cx + (a.centerX() - cx) / 2), (int) (cy + (a.centerY() - cy) / 2)));
        assertFalse(near(COLORS[0], shot.getPixel((int) a.centerX(), ay)));
    }

    @Test
    public void textureTilePaintsTheBackground() throws Exception {
        openGrid(4, 0);
        click(R.id.image_view_edit);
        assertTrue(activity.findViewById(R.id.teture_option).isShown());
        ViewGroup tiles = activity.findViewById(R.id.containerTextures);
        assertEquals(CollageLayouts.textureIds.length, tiles.getChildCount());
        // Three pixels inside a's right edge lie in the default 10 px padding, where the
        // background shows through.
        int x = (int) s(0).bounds.right - 3, y = (int) s(0).bounds.centerY();
        for (int k : new int[]{4, 11}) {
            tiles.getChildAt(k).performClick();
            Bitmap tex = BitmapFactory.decodeResource(activity.getResources(), CollageLayouts.textureIds[k]);
            // Every colour of the texture is collected, so the check does not depend on where the
            // tiling starts.
            Set<Integer> texColors = new HashSet<>();
            for (int i = 0; i < tex.getWidth(); i++)
                for (int j = 0; j < tex.getHeight(); j++)
                    texColors.add(tex.getPixel(i, j));
            assertTrue(nearAny(texColors, shot().getPixel(x, y)));
        }
    }

    @Test
    public void threeDButtonShadesEveryPhotoAndTogglesBack() throws Exception {
        openFromMain(3);
        click(R.id.imageView3DOption);
        Bitmap shot = shot();
        for (int i = 0; i < 3; i++) {
            RectF c = s(i).bounds;
            assertFalse(near(COLORS[i], shot.getPixel((int) c.centerX(), (int) c.centerY())));
            assertTrue(luma(shot.getPixel((int) c.left + 15, (int) c.top + 15))
                    > luma(shot.getPixel((int) c.right - 15, (int) c.bottom - 15)));
        }
        click(R.id.imageView3DOption);
        RectF c = s(0).bounds;
        assertNear(COLORS[0], shot().getPixel((int) c.centerX(), (int) c.centerY()));
    }

    @Test
    public void textComesBackAsAMovableRemovableOverlay() throws Exception {
        openFromMain(3);
        click(R.id.imageViewAddText);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextArtLibActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(214, sent.requestCode);
        // The editor is built from the very intent the screen sent, and its result is fed back
        // through receiveResult, as the system would deliver it.
        TextArtLibActivity editor = Robolectric.buildActivity(TextArtLibActivity.class, sent.intent).setup().get();
        ((EditText) editor.findViewById(android.R.id.edit)).setText("HH");
        editor.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(sent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        int ink = activity.getColor(R.color.colorAccent);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        RectF text = spot(shot(), ink);
        assertTrue(String.valueOf(text), text != null && text.contains(cx, cy));
        drag(cx, cy, cx + 50, cy);
        RectF moved = spot(shot(), ink);
        // A 50 px drag moves the overlay's box 50 px to the right, within a pixel, and leaves its
        // top unchanged.
        assertEquals(text.left + 50, moved.left, 1);
        assertEquals(text.right + 50, moved.right, 1);
        assertEquals(text.top, moved.top, 1);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(options.isShowing());
        // Item 0 of the dialog shown after the drag is expected to remove the text.
        shadowOf(options).clickOnItem(0);
        idle();
        assertNull(spot(shot(), ink));
    }

    @Test
    public void stickersComeBackAsCentredOverlays() throws Exception {
        openFromMain(3);
        click(R.id.imageViewSticker);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(215, sent.requestCode);
        // tick the circle and the diamond (items 0 and 1), then done
        StickerCategoryActivity picker = Robolectric.buildActivity(StickerCategoryActivity.class, sent.intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        Bitmap shot = shot();
        // The diamond shows at the exact centre, so the second sticker is expected to be drawn
        // above the circle.
        assertNear(DIAMOND, shot.getPixel(cx, cy));
        for (int color : new int[]{CIRCLE, DIAMOND}) {
            RectF r = spot(shot, color);
            assertEquals(cx, r.centerX(), 2);
            assertEquals(cy, r.centerY(), 2);
        }
    }

    @Test
    public void freehandStrokesDrawAndUndoRedo() throws Exception {
        openFromMain(3);
        click(R.id.imageViewDrawFreehand);
        assertTrue(activity.findViewById(R.id.layouttopBarFreeHand).isShown());
        // Opening the bar is expected to add one view to colorRelative; the back-button test sees
        // it emptied again.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.colorRelative)).getChildCount());
        RectF c = s(0).bounds;
        float y = c.centerY(), x0 = c.left + 20, x1 = c.right - 20;
        touch(MotionEvent.ACTION_DOWN, x0, y);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(MotionEvent.ACTION_MOVE, x1, y);
        touch(MotionEvent.ACTION_UP, x1, y);
        int mx = (int) ((x0 + x1) / 2);
        // White is the drawing colour ColorPreferences returns before any colour is saved; 20 px
        // below the stroke the photo still shows.
        assertNear(Color.WHITE, shot().getPixel(mx, (int) y));
        assertNear(COLORS[0], shot().getPixel(mx, (int) y + 20));
        click(R.id.imageViewUndoClick);
        assertNear(COLORS[0], shot().getPixel(mx, (int) y));
        click(R.id.imageViewRedoClick);
        assertNear(Color.WHITE, shot().getPixel(mx, (int) y));
        // closing the bar with its own button gives touches back to the photos: a tap opens the effects
        click(R.id.imageViewDrawFreehand);
        tap(c.centerX(), y + 20);
        awaitFilter();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_filter).getVisibility());
    }

    @Test
    public void saveWritesTheSquareCollage() throws Exception {
        openFromMain(3);
        RectF clip = view.getClipRect(), c = s(1).bounds;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The test treats the first toast as the end of the save.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File dir = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.image_path));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(view.getWidth(), out.getWidth());
        assertEquals(view.getWidth(), out.getHeight());
        assertNear(COLORS[1], out.getPixel((int) (c.centerX() - clip.left), (int) (c.centerY() - clip.top)));
    }

    @Test
    public void backClosesOnePanelPerPressThenLeavesAndClearsTheCache() throws Exception {
        openFromMain(3);
        click(R.id.image_view_edit);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.teture_option).getVisibility());
        click(R.id.imageViewDrawFreehand);
        ViewGroup colors = activity.findViewById(R.id.colorRelative);
        activity.onBackPressed();
        assertEquals(0, colors.getChildCount());
        assertTrue(activity.findViewById(R.id.layouttopBarFreeHand).isShown());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layouttopBarFreeHand).getVisibility());
        File cache = new File(CollageLayouts.cacheDir);
        assertTrue(cache.exists());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(cache.exists());
    }

    // ---- helpers ----

    private ArrayList<String> photos(int n) throws IOException {
        // Writes photos p0 to p(n-1) as 200x200 PNGs under external storage and replaces paths
        // with their file paths, in order.
        File dir = new File(Environment.getExternalStorageDirectory(), "photos");
        dir.mkdirs();
        paths = new ArrayList<>();
        for (int i = 0; i < n; i++)
            paths.add(png(new File(dir, "p" + i + ".png"), 200, 200, COLORS[i], i == 0 ? rightOfFirst : COLORS[i]));
        return paths;
    }

    /** A w x h PNG, the left half in one colour, the right half in another. */
    private static String png(File file, int w, int h, int left, int right) throws IOException {
        // Fills the whole bitmap with the left colour, then paints the right half over it.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        new Canvas(bitmap).drawRect(w / 2f, 0, w, h, paint);
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** As MainActivity sends it after the picker. */
    private void openFromMain(int n) throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovingGridActivity.class);
        // Passed through putExtra as a Serializable, unlike the putStringArrayListExtra call in
        // the first test.
        intent.putExtra("arrayImage", photos(n));
        open(intent);
    }

    /** Opens as MainActivity does, then picks layout k from the thumbnail strip. */
    private void openGrid(int n, int k) throws IOException {
        openFromMain(n);
        click(R.id.imageView_change_grid);
        ((ViewGroup) activity.findViewById(R.id.linearLayout_grid_thumbnail)).getChildAt(k).performClick();
        idle();
    }

    private void open(Intent intent) {
        // setup runs create, start, resume and makes the activity visible; the idle that follows
        // runs work posted during those steps.
        controller = Robolectric.buildActivity(MovingGridActivity.class, intent).setup();
        activity = controller.get();
        idle();
        view = activity.findViewById(R.id.filmstrip_view);
    }

    private static Set<Thread> loaderThreads() {
        Set<Thread> threads = new HashSet<>();
        // Threads are matched by the suffix of their class name, so any class named
        // FilterImageLoader$LoaderThread matches, whatever its package.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().endsWith("FilterImageLoader$LoaderThread"))
                threads.add(t);
        return threads;
    }

    private Sticker s(int i) {
        // Assumes every image in the view is a Sticker.
        return (Sticker) view.getImages().get(i);
    }

    private void assertPhotosTileTheSquare(int n) {
        RectF clip = view.getClipRect();
        float area = 0;
        Bitmap shot = shot();
        assertEquals(n, view.getImages().size());
        assertEquals(view.getWidth(), clip.width(), 0);
        for (int i = 0; i < n; i++) {
            RectF r = s(i).bounds;
            // Half a pixel of slack absorbs rounding in the cell edges.
            assertTrue(r.left >= clip.left - .5f && r.top >= clip.top - .5f && r.right <= clip.right + .5f && r.bottom <= clip.bottom + .5f);
            for (int j = 0; j < i; j++)
                assertFalse(RectF.intersects(r, s(j).bounds));
            area += r.width() * r.height();
            assertEquals(paths.get(i), s(i).getImagePath());
            assertNear(COLORS[i], shot.getPixel((int) r.centerX(), (int) r.centerY()));
        }
        // With no overlaps, areas that sum to the clip's area within 1% mean the cells leave no
        // gap; for a 1000 px square that allows 10,000 px² either way.
        assertEquals(clip.width() * clip.height(), area, area / 100);
    }

    private static void assertRect(float l, float t, float r, float b, RectF actual) {
        // Allows one pixel of tolerance on each side.
        assertEquals(l, actual.left, 1);
        assertEquals(t, actual.top, 1);
        assertEquals(r, actual.right, 1);
        assertEquals(b, actual.bottom, 1);
    }

    private Bitmap shot() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view alone into an offscreen bitmap of its own size, so coordinates match the
        // view's.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Bounds of the pixels near the colour, null when there are none. */
    private static RectF spot(Bitmap shot, int color) {
        int w = shot.getWidth(), h = shot.getHeight();
        int[] p = new int[w * h];
        shot.getPixels(p, 0, w, 0, 0, w, h);
        RectF r = null;
        for (int i = 0; i < p.length; i++)
            if (near(color, p[i])) {
                if (r == null)
                    r = new RectF(i % w, i / w, i % w, i / w);
                r.union(i % w, i / w);
            }
        return r;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // A single MOVE jumps straight to the end point, with no steps in between.
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are the same moment; the trailing 0 is the meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // The event is recycled right after dispatch, so the view cannot rely on it afterwards.
        e.recycle();
        // Draining the main looper lets work posted by the touch run before the next step.
        idle();
    }

    private void touch2(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 match pointer indices 0 and 1.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, precision 1 on both axes, device 0, no edge
        // flags, source 0 and no flags.
        MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** Waits for the filter task a release on a photo starts (its progress dialog closes). */
    private void awaitFilter() throws InterruptedException {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ProgressDialog && !d.isShowing();
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds in all, draining the main looper each
        // time so results posted from background threads get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test if the condition never came true.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
