/*
 * A placeholder button for an empty cell that draws its icon centred on its own point and
 * hit-tests against the icon's rectangle. The index, total, hidden and path fields are only stored
 * here for callers to use.
 */
package com.km.photobox.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * The "+" button of an empty template cell: an icon centred on (x, y), with the outline of its
 * cell. index is 1-based; total is the number of buttons on the page.
 */
public class ControlPoint2 extends PointF {

    public int index;
    public int total;
    public boolean hidden;
    private Bitmap image;
    private Path path;

    public ControlPoint2(Bitmap image, float x, float y) {
        super(x, y);
        this.image = image;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(image, x - image.getWidth() / 2f, y - image.getHeight() / 2f, null);
    }

    /**
     * True when (px, py) lies on the icon drawn around (x, y).
     */
    public boolean isHit(float px, float py) {
        // Example: a 64x64 icon at (100, 100) is hit for px and py from 68 to 132 inclusive; the
        // cell path is never consulted.
        return Math.abs(px - x) <= image.getWidth() / 2f && Math.abs(py - y) <= image.getHeight() / 2f;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
