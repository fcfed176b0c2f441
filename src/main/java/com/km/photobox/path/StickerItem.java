/*
 * A placed picture with its own cached size and cell data, which can be placed in several ways.
 * load(res) drops a free photo at a random spot, load(res, rect) fits the picture into a
 * rectangle, load(res, bounds, clip) centres a photo in a clip-path cell, and applyEffect pins an
 * overlay by its top-left corner. Drawing and hit-testing use the cached width and height rather
 * than the bitmap's own. A clipped photo draws and hits inside its clip path shrunk by the padding
 * factor, with an optional two-tone edge.
 */
package com.km.photobox.path;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.photobox.objects.BitmapSticker;
import com.km.photobox.objects.PlacedBitmap;

import java.util.Random;

/**
 * One placed picture: a photo clipped to its cell, or a free sticker or text image. It is drawn
 * centred on (centerX, centerY), scaled and rotated (angle in radians).
 */
public class StickerItem extends PlacedBitmap {
    private String imagePath;
    /**
     * Set only by the load, refresh, applyEffect and placeImage calls, so after setBitmap a call
     * to refresh keeps centring and hit-testing in step with the new size.
     */
    private int width, height;
    private boolean inGrid, overlay, freeFlow, firstLoad = true, use3D;
    /**
     * This is a scale factor on the clip path, not a pixel count: 1 leaves the cell as it is.
     */
    private float padding = 1f;
    private Path clipPath;
    /**
     * Final and filled in place, so getCellBounds hands out the live rectangle.
     */
    private final RectF cellBounds = new RectF();
    private RectF frameRect, mappedRect;
    private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean scaledToFit;

    public StickerItem(Bitmap bitmap, Resources res) {
        super(bitmap);
        edgePaint.setStyle(Paint.Style.STROKE);
    }

    /** First load of a free photo: unless it was placed before, it gets a random spot on the screen. */
    public void load(Resources res) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // With freeFlow set, the photo is re-placed on every call; otherwise only the first call
        // places it.
        if (freeFlow || firstLoad) {
            DisplayMetrics dm = res.getDisplayMetrics();
            Random random = new Random();
            // Example on a 1080x1920 screen with a 2000x1000 bitmap: the scale is 540 / 2000 =
            // 0.27, and the centre x falls between 270 and 810.
            placeAt(res, dm.widthPixels * (0.25f + random.nextFloat() / 2f), dm.heightPixels * (0.25f + random.nextFloat() / 2f),
                    Math.min(dm.widthPixels, dm.heightPixels) / 2f / Math.max(width, height));
            firstLoad = false;
        }
    }

    /** Fits the picture into rect, centred. */
    public void load(Resources res, RectF rect) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        cellBounds.set(rect);
        // The fit scale keeps the aspect, and the clip path is left as it was.
        placeImage(res, rect.centerX(), rect.centerY(), Math.min(rect.width() / width, rect.height() / height));
        firstLoad = false;
    }

    /** Puts the photo into the cell outlined by clip, centred, at the scale set before. */
    public void load(Resources res, RectF bounds, Path clip) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        clipPath = clip;
        // The cell bounds come from the clip path; the bounds argument is not read.
        clip.computeBounds(cellBounds, true);
        // Scale is left unchanged, so the caller must set it separately.
        centerX = cellBounds.centerX();
        centerY = cellBounds.centerY();
        angle = 0f;
        inGrid = true;
        firstLoad = false;
    }

    /** Takes the size of a new bitmap and keeps place, scale, angle and clip. */
    public void refresh(Resources res) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /** Places a sticker at scale 1 with its top-left corner at pos. */
    public void applyEffect(Resources res, int[] pos) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        placeAt(res, pos[0] + width / 2f, pos[1] + height / 2f, 1f);
        firstLoad = false;
    }

    public void placeImage(Resources res, float cx, float cy, float scale) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        placeAt(res, cx, cy, scale);
    }

    /** A clipped photo is hit inside its (padded) cell, anything else inside its turned rectangle. */
    public boolean containsPoint(float x, float y) {
        if (clipPath != null) {
            // Touches on the margin that the padding removes miss the photo.
            return pathContains(getPaddedPath(), x, y);
        }
        return hitsPlaced(x, y, width, height);
    }

    public boolean applyLayout(ItemLayoutCallback cb) {
        transform(cb);
        return true;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        Path path = clipPath != null ? getPaddedPath() : null;
        if (path != null) {
            canvas.clipPath(path);
        }
        drawPlaced(canvas, width, height);
        canvas.restore();
        if (use3D && path != null) {
            // Raised look: a dark edge to the lower right and a light edge to the upper left,
            // both kept inside the cell.
            canvas.save();
            canvas.clipPath(path);
            // The 12 px stroke is centred on the shifted path, and the clip keeps only the part
            // inside the cell.
            edgePaint.setStrokeWidth(12f);
            edgePaint.setColor(Color.argb(140, 0, 0, 0));
            // The translations add up: the dark stroke is drawn 4 px up and to the left of the
            // path, and after a further +8 the light stroke lands 4 px down and to the right.
            canvas.translate(-4f, -4f);
            canvas.drawPath(path, edgePaint);
            edgePaint.setColor(Color.argb(140, 255, 255, 255));
            canvas.translate(8f, 8f);
            canvas.drawPath(path, edgePaint);
            canvas.restore();
        }
    }

    /** The clip path shrunk about the cell centre by the padding factor. */
    private Path getPaddedPath() {
        // A factor of exactly 1 returns the stored path itself, not a copy.
        if (padding == 1f) {
            return clipPath;
        }
        Path path = new Path();
        Matrix m = new Matrix();
        // Example: padding 0.9 on a cell 200 px wide leaves 180 px, a 10 px margin on each side
        // about the cell centre.
        m.setScale(padding, padding, cellBounds.centerX(), cellBounds.centerY());
        clipPath.transform(m, path);
        return path;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isInGrid() {
        return inGrid;
    }

    public void setInGrid(boolean inGrid) {
        this.inGrid = inGrid;
    }

    /** Stickers and text images are the overlays: one flag under both names. */
    public boolean isSticker() {
        return overlay;
    }

    public void setSticker(boolean sticker) {
        this.overlay = sticker;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    public void setFreeFlow(boolean freeFlow) {
        this.freeFlow = freeFlow;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public Path getClipPath() {
        return clipPath;
    }

    public RectF getCellBounds() {
        return cellBounds;
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    public void setMappedRect(RectF mappedRect) {
        this.mappedRect = mappedRect;
    }

    /** 1 fills the whole cell; a smaller factor shrinks the cell about its centre. Only clipped photos change. */
    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void set3DEnabled(boolean enabled) {
        this.use3D = enabled;
    }

    /** New layout values handed between the gesture handler and an item. */
    public static class ItemLayoutCallback extends BitmapSticker.TransformCallback {
        /**
         * Passes the nine layout values to onBounds in the same order.
         */
        public void set(float centerX, float centerY, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            onBounds(centerX, centerY, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
        }
    }
}
