/*
 * Places one photo in a grid cell bounded by four handles and keeps cells that share an edge in
 * step. linkNeighbours records shared edges in both cells. updateBounds rebuilds the cell from its
 * handles and grows the photo to cover it. It then copies each moved edge coordinate to the linked
 * handle and updates that neighbour in turn. load and getTransform convert the photo's pose to and
 * from a form relative to the cell centre and fit scale, which setTransform stores for the next
 * load.
 */
package com.km.movinggrids.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.km.movinggrids.view.BitmapStickerItem.BoundsListener;
import com.km.photobox.objects.PlacedBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo in one grid cell. The cell is given by four edge handles (left, top, right, bottom);
 * the photo is panned, scaled and rotated inside it and drawn clipped to the cell, inset by the
 * padding and rounded by the corner radius. Edges that lie on a neighbour's edge are linked, so
 * moving one moves the other. Angles are in radians.
 */
public class Sticker extends PlacedBitmap {

    /**
     * The left and right handles carry the x of their edges and the top and bottom handles carry
     * the y; updateBounds moves each handle's other coordinate to the middle of its edge.
     */
    public ControlPoint leftHandle, topHandle, rightHandle, bottomHandle;
    public RectF bounds = new RectF();
    public boolean swapped;

    private String imagePath;
    private int padding;
    private float cornerRadius;
    private boolean threeDEnabled;
    private float fitScale = 1;
    /**
     * A pose stored by setTransform and used by the next load, as pan x, pan y, zoom and angle.
     */
    private float[] transform;
    private final List<Link> links = new ArrayList<Link>();
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF photoRect = new RectF();

    /** An edge of this cell that lies on an edge of another cell. */
    private static class Link {
        final ControlPoint mine, theirs;
        final Sticker other;
        /**
         * True for a top or bottom edge, whose y is shared; false for a left or right edge, whose
         * x is shared.
         */
        final boolean horizontal;

        Link(ControlPoint mine, Sticker other, ControlPoint theirs, boolean horizontal) {
            this.mine = mine;
            this.other = other;
            this.theirs = theirs;
            this.horizontal = horizontal;
        }
    }

    public Sticker(Bitmap bitmap, Resources resources) {
        super(bitmap);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(4);
        highlightPaint.setColor(0xFF33B5E5);
    }

    /**
     * The block's points are the cell's edge handles in the order left, top, right, bottom,
     * already in view pixels.
     */
    public void setControlPoints(Resources resources, List<ControlPoint> points, int maxWidth, int maxHeight) {
        leftHandle = points.get(0);
        topHandle = points.get(1);
        rightHandle = points.get(2);
        bottomHandle = points.get(3);
        updateBounds();
    }

    /**
     * Links each edge of this cell to the edges of the given cells that lie on it.
     */
    void linkNeighbours(List<Object> stickers) {
        for (Object object : stickers) {
            Sticker s = (Sticker) object;
            // Side edges are linked only when the vertical spans overlap and the edges lie within
            // 1 px of each other, so cells that touch only at a corner stay unlinked. The same
            // holds for top and bottom edges below.
            if (Math.min(bounds.bottom, s.bounds.bottom) > Math.max(bounds.top, s.bounds.top)) {
                if (Math.abs(bounds.right - s.bounds.left) < 1)
                    link(rightHandle, s, s.leftHandle, false);
                if (Math.abs(bounds.left - s.bounds.right) < 1)
                    link(leftHandle, s, s.rightHandle, false);
            }
            if (Math.min(bounds.right, s.bounds.right) > Math.max(bounds.left, s.bounds.left)) {
                if (Math.abs(bounds.bottom - s.bounds.top) < 1)
                    link(bottomHandle, s, s.topHandle, true);
                if (Math.abs(bounds.top - s.bounds.bottom) < 1)
                    link(topHandle, s, s.bottomHandle, true);
            }
        }
    }

    private void link(ControlPoint mine, Sticker other, ControlPoint theirs, boolean horizontal) {
        links.add(new Link(mine, other, theirs, horizontal));
        // The link is added on both sides, so dragging either cell's edge reaches the other cell.
        other.links.add(new Link(theirs, this, mine, horizontal));
    }

    /**
     * Recomputes the cell from the handles, centres each handle on its edge, carries moved
     * edges over to the linked neighbours and keeps the photo covering the cell.
     */
    public void updateBounds() {
        bounds.set(leftHandle.x, topHandle.y, rightHandle.x, bottomHandle.y);
        coverBounds();
        leftHandle.y = rightHandle.y = bounds.centerY();
        topHandle.x = bottomHandle.x = bounds.centerX();
        // A neighbour is updated only when its handle differs. When its own updateBounds walks
        // back over the link, the values already match, which ends the recursion.
        for (Link link : links) {
            if (link.horizontal && link.theirs.y != link.mine.y) {
                link.theirs.y = link.mine.y;
                link.other.updateBounds();
            } else if (!link.horizontal && link.theirs.x != link.mine.x) {
                link.theirs.x = link.mine.x;
                link.other.updateBounds();
            }
        }
    }

    /**
     * A cell grown past its photo raises the photo's scale, about the photo's own centre and
     * turn, just enough for it to cover each corner of the cell again.
     */
    private void coverBounds() {
        if (bitmap == null)
            return;
        // Each corner offset is turned by -angle into the photo's own axes. The photo reaches half
        // its size times the scale on each side, so 2 |offset| / size covers that corner. Example:
        // an unturned 400 x 300 photo centred on a 200 x 200 cell, corner (100, 100), needs
        // max(200/400, 200/300) = 0.67, which replaces a scale of 0.5. A larger scale is kept, so
        // the photo never shrinks here.
        double cos = Math.cos(-angle), sin = Math.sin(-angle);
        float cover = 0;
        for (float[] corner : new float[][]{{bounds.left, bounds.top}, {bounds.right, bounds.top},
                {bounds.left, bounds.bottom}, {bounds.right, bounds.bottom}}) {
            float dx = corner[0] - centerX, dy = corner[1] - centerY;
            cover = (float) Math.max(cover, 2 * Math.max(Math.abs(dx * cos - dy * sin) / bitmap.getWidth(),
                    Math.abs(dx * sin + dy * cos) / bitmap.getHeight()));
        }
        if (cover > scaleX)
            scaleX = scaleY = cover;
    }

    public RectF getBlockRect() {
        return bounds;
    }

    /** Centre x of the cell, where the photo is placed. */
    public float getCellCenterX() {
        return bounds.centerX();
    }

    /** Centre y of the cell, where the photo is placed. */
    public float getCellCenterY() {
        return bounds.centerY();
    }

    /**
     * Centres the photo at (centerX, centerY) with the fitting scale. A transform set before is
     * applied on top of the fit; after a swap the new photo starts plain.
     */
    public void load(Resources resources, float centerX, float centerY, float scale) {
        // A stored transform is applied once: it is cleared below, so later loads just fit, and a
        // swapped photo ignores it.
        if (swapped || transform == null)
            transform = new float[]{0, 0, 1, 0};
        // The pan is stored in fit units: a transform of {10, 0, 2, 0} with scale 0.5 puts the
        // photo 5 px right of centerX at scale 1.
        this.centerX = centerX + transform[0] * scale;
        this.centerY = centerY + transform[1] * scale;
        scaleX = scaleY = scale * transform[2];
        this.angle = transform[3];
        fitScale = scale;
        transform = null;
        swapped = false;
    }

    /**
     * Shows another bitmap at the same displayed size. The old one is not recycled, since it may
     * be shown elsewhere; a null bitmap (a failed filter) leaves the photo as it was.
     */
    public void setBitmap(Bitmap newBitmap) {
        if (newBitmap == null)
            return;
        if (bitmap != null) {
            // Keeps the shown width the same: an old width of 1000 px and a new one of 500 px give
            // ratio 2, which doubles the scale. fitScale changes too, so the zoom reported by
            // getTransform stays the same.
            float ratio = (float) bitmap.getWidth() / newBitmap.getWidth();
            scaleX = scaleY = scaleX * ratio;
            fitScale *= ratio;
        }
        bitmap = newBitmap;
    }

    /** Pan (relative to the cell centre and fit), zoom over the fit, and angle of the photo. */
    public float[] getTransform() {
        // The inverse of load: the offset from the cell centre and the scale are divided by
        // fitScale.
        return new float[]{(centerX - bounds.centerX()) / fitScale, (centerY - bounds.centerY()) / fitScale,
                scaleX / fitScale, angle};
    }

    public void setTransform(float[] transform) {
        this.transform = transform;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public boolean isOnTop() {
        return false;
    }

    public void set3DEnabled(boolean enabled) {
        threeDEnabled = enabled;
    }

    public void draw(Canvas canvas) {
        photoRect.set(bounds);
        photoRect.inset(padding, padding);
        clipPath.reset();
        clipPath.addRoundRect(photoRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The photo and the shade are drawn inside the clip; restore comes first so that the
        // outline and handles below are not cut off by it.
        canvas.save();
        canvas.clipPath(clipPath);
        if (bitmap != null) {
            drawPlaced(canvas, bitmap.getWidth(), bitmap.getHeight());
        }
        if (threeDEnabled) {
            // Light from the top left: the cell brightens there and darkens toward the bottom right.
            shadePaint.setShader(new LinearGradient(photoRect.left, photoRect.top, photoRect.right, photoRect.bottom,
                    0x66FFFFFF, 0x88000000, Shader.TileMode.CLAMP));
            canvas.drawRect(photoRect, shadePaint);
        }
        canvas.restore();
        if (selected) {
            canvas.drawRoundRect(photoRect, cornerRadius, cornerRadius, highlightPaint);
            leftHandle.draw(canvas);
            topHandle.draw(canvas);
            rightHandle.draw(canvas);
            bottomHandle.draw(canvas);
        }
    }

    /** Hit test on the cell, not on the (larger) photo. */
    public boolean containsPoint(float x, float y) {
        return bounds.contains(x, y);
    }

    public boolean setPosition(BoundsListener listener) {
        transform(listener);
        return true;
    }

    public void release() {
        // Unlike setBitmap, this recycles the current bitmap; afterwards draw skips the photo and
        // coverBounds does nothing.
        if (bitmap != null)
            bitmap.recycle();
        bitmap = null;
    }
}
