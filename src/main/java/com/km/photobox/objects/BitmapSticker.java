/*
 * Holds one photo's bitmap, pose and cell styling, and draws it either clipped into a template
 * cell or loose. The pose comes from PlacedBitmap: setBounds centres the photo in a cell,
 * resetSize drops a free photo at a random spot once, and the inherited transform applies gesture
 * moves passed through TransformCallback. Drawing clips to shapeClip, a padded and rounded copy of
 * the cell path that is rebuilt on every draw, and can then stroke a bevel inside the same clip.
 * Hit-testing follows the same split: the raw cell path in a template, the turned bitmap rectangle
 * otherwise.
 */
package com.km.photobox.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * A photo. In a template it fills its cell: the bitmap is drawn centred on (centerX, centerY),
 * scaled and rotated, clipped to the cell path shrunk by the padding and rounded at the corners,
 * with an optional bevel ("3D"). Without a clip path it is a free photo drawn without clipping.
 */
public class BitmapSticker extends PlacedBitmap {

    /**
     * A pose handed between the touch handler and a sticker: reportItemBounds fills it through
     * onBounds, the touch handler moves it, and transform reads it back.
     */
    public static class TransformCallback {
        /**
         * These defaults give a centre at the origin, scale 1 and no turn before onBounds is first
         * called.
         */
        private float centerX, centerY, scale = 1, scaleX = 1, scaleY = 1, angle;
        /**
         * The flags tell transform which scale and angle values to take; the centre is always
         * taken.
         */
        private boolean updateScale, updateScaleXY, updateAngle;

        public void onBounds(float cx, float cy, boolean updateScale, float scale, boolean updateScaleXY,
                float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.centerX = cx;
            this.centerY = cy;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }
    }

    /**
     * This is half the stroke width, because drawBevel clips the stroke to the path and only its
     * inner half shows.
     */
    private static final float BEVEL_WIDTH = 8;

    /** Set after a swap, when the photo was fitted to its cell again. */
    boolean fitted;
    private String imagePath;
    private Path clipPath;
    private RectF frameRect;
    private RectF rect;
    private int padding;
    private float cornerRadius;
    private boolean threeDEnabled;
    /**
     * Starts true so that the first resetSize places the photo; resetSize clears it, and
     * setFirstLoad can set it again.
     */
    private boolean firstLoad = true;
    private boolean highlighted;

    public BitmapSticker(Bitmap bitmap, Resources res) {
        super(bitmap);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * After a bitmap change: on a first load the photo is placed afresh, otherwise it keeps its
     * centre and scale.
     */
    public void load(Resources res) {
        resetSize(res);
    }

    /**
     * Places a free photo on its first load at a random spot of the middle half of the screen,
     * with its longer side half the shorter screen side. Later calls keep the current pose.
     */
    public void resetSize(Resources res) {
        if (!firstLoad || bitmap == null) {
            return;
        }
        DisplayMetrics dm = res.getDisplayMetrics();
        Random random = new Random();
        // Example: a 1080x1920 screen and a 4000x3000 bitmap give a scale of 540 / 4000 = 0.135,
        // so the longer side is drawn 540 px long.
        float scale = Math.min(dm.widthPixels, dm.heightPixels) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The centre falls between a quarter and three quarters of each screen dimension.
        placeAt(res, dm.widthPixels / 4f + random.nextFloat() * dm.widthPixels / 2f,
                dm.heightPixels / 4f + random.nextFloat() * dm.heightPixels / 2f, scale);
        firstLoad = false;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    public Path getClipPath() {
        return clipPath;
    }

    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setThreeDEnabled(boolean enabled) {
        this.threeDEnabled = enabled;
    }

    /**
     * Centres the photo in rect (the cell bounds, view coordinates) at the scale set before, and
     * keeps rect as the cell's drop target.
     */
    public void setBounds(Resources res, RectF rect) {
        // The rect is copied, so later changes to the caller's rect do not move the drop target.
        this.rect = new RectF(rect);
        centerX = rect.centerX();
        centerY = rect.centerY();
        // Scale is not touched here, so callers set it separately; only the rotation is reset to
        // upright.
        angle = 0;
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * In a template the whole cell counts; a free photo is hit inside its turned, scaled bitmap.
     */
    public boolean isHit(float x, float y) {
        if (clipPath != null) {
            // The unpadded cell path is tested, so a touch on the padding strip still hits the
            // cell.
            return pathContains(clipPath, x, y);
        }
        return bitmap != null && hitsPlaced(x, y, bitmap.getWidth(), bitmap.getHeight());
    }

    public void draw(Canvas canvas) {
        canvas.save();
        // Declared outside the save so that the bevel can reuse the same shape after the restore.
        Path clip = null;
        if (clipPath != null) {
            clip = shapeClip();
            canvas.clipPath(clip);
        }
        // drawPlaced saves and restores on its own; the outer save here only undoes the clip.
        drawPlaced(canvas, bitmap.getWidth(), bitmap.getHeight());
        canvas.restore();
        // The bevel is drawn after the restore with its own clip, so it sits above the photo; a
        // free photo never gets one.
        if (threeDEnabled && clip != null) {
            drawBevel(canvas, clip);
        }
    }

    /**
     * The cell path shrunk by padding pixels on each side and rounded by the corner radius.
     */
    private Path shapeClip() {
        RectF bounds = new RectF();
        clipPath.computeBounds(bounds, true);
        Matrix matrix = new Matrix();
        // Scaling about the bounds centre shrinks each side by padding. Example: a 200 px wide
        // cell with padding 10 scales by 180 / 200 = 0.9, leaving 10 px on each side. A padding
        // past half the size gives a factor of 0 and an empty clip.
        matrix.setScale(Math.max(0, bounds.width() - 2 * padding) / bounds.width(),
                Math.max(0, bounds.height() - 2 * padding) / bounds.height(), bounds.centerX(),
                bounds.centerY());
        Path shrunk = new Path();
        clipPath.transform(matrix, shrunk);
        if (cornerRadius <= 0) {
            return shrunk;
        }
        Paint corners = new Paint();
        corners.setStyle(Paint.Style.FILL);
        // CornerPathEffect rounds each corner, and getFillPath turns the effected outline into a
        // plain path that can serve as a clip.
        corners.setPathEffect(new CornerPathEffect(cornerRadius));
        Path rounded = new Path();
        corners.getFillPath(shrunk, rounded);
        return rounded;
    }

    /**
     * Lights the inner edge of the cell from the top left and shades it towards the bottom right.
     */
    private void drawBevel(Canvas canvas, Path clip) {
        RectF bounds = new RectF();
        clip.computeBounds(bounds, true);
        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(2 * BEVEL_WIDTH);
        // The gradient runs from semi-transparent white at the top-left of the bounds to
        // semi-transparent black at the bottom-right; CLAMP holds the end colours beyond the
        // diagonal.
        edge.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                0xAAFFFFFF, 0xAA000000, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawPath(clip, edge);
        canvas.restore();
    }
}
