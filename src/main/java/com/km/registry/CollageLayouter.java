/*
 * Converts the loaded template into cell outlines. buildPaths picks the rows for the static
 * templateId and fits the design space into the view with one Matrix. Each sized row becomes a
 * rectangle, while point-only rows go through fillRegions, a breadth-first flood fill over the
 * template image bounded by belongs, and then through traceRegion to outline the pixels they
 * claimed. TemplateImageHelper.loadTemplate must run first, because the id and the image are read
 * from its static fields.
 */
package com.km.registry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Region;

import com.km.photobox.collage.CollageLayouts;

import java.util.ArrayDeque;

/**
 * Turns the template last loaded by TemplateImageHelper into one closed cell Path per layout row,
 * in row order, in view coordinates, and stores them in PathRegistry.paths.
 */
public class CollageLayouter {

    // Largest difference per colour channel still counted as the same colour of the template art.
    private static final int COLOR_TOLERANCE = 24;

    private Context context;

    public CollageLayouter(Context context) {
        this.context = context;
    }

    /**
     * Rows are taken from CollageLayouts.getTemplateLayout, getIrregularLayout or getShapeLayout
     * for the template id. The design space designW x designH is fitted into w x h with the scale
     * s = min(w/designW, h/designH) and centred. A row with a size (cx, cy, w, h) is that
     * rectangle. A row with only a point is the area of the template image reached from the point
     * without crossing another colour, outside the sized rows' rectangles and nearer to its point
     * than to the point of any other point-only row.
     */
    public void buildPaths(int w, int h, float designW, float designH) {
        int id = TemplateImageHelper.templateId;
        float[][] rows = CollageLayouts.getTemplateLayout(id);
        if (rows == null) {
            rows = CollageLayouts.getIrregularLayout(id);
        }
        if (rows == null) {
            rows = CollageLayouts.getShapeLayout(id);
        }
        // When the id has no layout, nothing is added to PathRegistry.paths.
        if (rows == null) {
            return;
        }
        // For a 1080x1500 view and a 600x600 design, s is 1.8, x shifts by 0 and y by (1500 -
        // 1080) / 2 = 210.
        float s = Math.min(w / designW, h / designH);
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate((w - designW * s) / 2, (h - designH * s) / 2);

        int[] owner = fillRegions(rows, (int) designW, (int) designH);
        for (int i = 0; i < rows.length; i++) {
            float[] row = rows[i];
            Path path = new Path();
            // A row is {cx, cy, w, h}; a row with a positive width or height counts as sized.
            if (row[2] > 0 || row[3] > 0) {
                path.addRect(row[0] - row[2] / 2, row[1] - row[3] / 2, row[0] + row[2] / 2,
                        row[1] + row[3] / 2, Path.Direction.CW);
            } else {
                path = traceRegion(owner, i, (int) designW, (int) designH);
            }
            // Outlines stay in design units until this point, so a single transform maps every
            // cell with the same scale and offset.
            path.close();
            path.transform(matrix);
            // Paths are appended to the shared list; nothing here removes earlier ones.
            PathRegistry.paths.add(path);
        }
    }

    /**
     * Returns for every design pixel the index of the point-only row whose cell holds it, or -1.
     */
    private int[] fillRegions(float[][] rows, int dw, int dh) {
        int[] pixels = new int[dw * dh];
        Bitmap image = TemplateImageHelper.templateImage;
        // Without a template image every pixel stays 0, so all pixels share one colour and the
        // cells become plain nearest-point areas clipped by the sized rows.
        if (image != null) {
            // Unfiltered scaling copies pixels without blending, so colour edges stay sharp
            // instead of gaining in-between shades.
            Bitmap scaled = Bitmap.createScaledBitmap(image, dw, dh, false);
            scaled.getPixels(pixels, 0, dw, 0, 0, dw, dh);
        }
        int[] owner = new int[dw * dh];
        for (int p = 0; p < owner.length; p++) {
            owner[p] = -1;
        }
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        for (int k = 0; k < rows.length; k++) {
            if (rows[k][2] > 0 || rows[k][3] > 0) {
                continue;
            }
            // The seed is clamped into the design area, so a point on or past the border still
            // starts inside it.
            int sx = Math.max(0, Math.min(dw - 1, (int) rows[k][0]));
            int sy = Math.max(0, Math.min(dh - 1, (int) rows[k][1]));
            int color = pixels[sy * dw + sx];
            // A seed that lies inside a sized rectangle or nearer another point claims nothing,
            // which leaves that row with an empty Path.
            if (!belongs(rows, k, sx, sy)) {
                continue;
            }
            owner[sy * dw + sx] = k;
            queue.add(sy * dw + sx);
            while (!queue.isEmpty()) {
                int p = queue.poll();
                int x = p % dw;
                int y = p / dw;
                for (int d = 0; d < 4; d++) {
                    int nx = x + (d == 0 ? 1 : d == 1 ? -1 : 0);
                    int ny = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
                    if (nx < 0 || ny < 0 || nx >= dw || ny >= dh) {
                        continue;
                    }
                    int q = ny * dw + nx;
                    // The owner == -1 check keeps a pixel from being queued twice, and belongs
                    // keeps each region on its own point's side.
                    if (owner[q] == -1 && sameColor(pixels[q], color) && belongs(rows, k, nx, ny)) {
                        owner[q] = k;
                        queue.add(q);
                    }
                }
            }
        }
        return owner;
    }

    /**
     * True when the design pixel (x, y) lies outside every sized row and is nearer to point-only
     * row k than to any other point-only row (on a tie the lower index wins).
     */
    private boolean belongs(float[][] rows, int k, int x, int y) {
        // Pixel centres are used: with points at x 100 and 300, pixel 199 (centre 199.5) goes to
        // the first point and pixel 200 to the second.
        float px = x + 0.5f;
        float py = y + 0.5f;
        float own = dist2(rows[k], px, py);
        for (int j = 0; j < rows.length; j++) {
            float[] row = rows[j];
            if (row[2] > 0 || row[3] > 0) {
                if (Math.abs(px - row[0]) <= row[2] / 2 && Math.abs(py - row[1]) <= row[3] / 2) {
                    return false;
                }
            } else if (j != k) {
                float other = dist2(row, px, py);
                if (other < own || (other == own && j < k)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static float dist2(float[] row, float x, float y) {
        return (row[0] - x) * (row[0] - x) + (row[1] - y) * (row[1] - y);
    }

    private static boolean sameColor(int a, int b) {
        // All four bytes are compared, alpha included; bytes 0x80 and 0x98 differ by 24 and still
        // match, while 0x80 and 0x99 do not.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > COLOR_TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Traces the pixels owned by row k into a Path, in design coordinates.
     */
    private Path traceRegion(int[] owner, int k, int dw, int dh) {
        Region region = new Region();
        for (int y = 0; y < dh; y++) {
            int x = 0;
            while (x < dw) {
                // Each row of pixels is scanned into runs of consecutive owned pixels, and each
                // run is added as a rectangle one pixel high.
                if (owner[y * dw + x] != k) {
                    x++;
                    continue;
                }
                int start = x;
                while (x < dw && owner[y * dw + x] == k) {
                    x++;
                }
                region.op(start, y, x, y + 1, Region.Op.UNION);
            }
        }
        // The boundary follows whole pixel edges, so traced cells have stair-step outlines before
        // they are scaled.
        return region.getBoundaryPath();
    }
}
