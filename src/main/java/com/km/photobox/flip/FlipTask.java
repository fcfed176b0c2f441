/*
 * Produces a mirrored copy of the held bitmap on a background thread and hands it to an
 * EffectsView. The constructor builds a non-cancelable progress dialog, which onPreExecute shows
 * and onPostExecute dismisses on the UI thread. Between those two calls, doInBackground reads
 * source(), remaps every pixel through sourceIndex and builds the result bitmap. Subclasses change
 * what is mirrored by overriding source and sourceIndex, as MirrorTask does.
 */
package com.km.photobox.flip;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.km.photobox.R;
import com.km.photobox.objects.EffectsView;

/**
 * Flips FlipHolder.bitmap off the UI thread, left to right (LEFT) or top to bottom (TOP), and
 * shows the result, a new bitmap, in the given view.
 */
public class FlipTask extends AsyncTask<Void, Void, Bitmap> {

    private final EffectsView view;
    private final FlipDirection direction;
    private final ProgressDialog dialog;

    public FlipTask(EffectsView view, Context context, FlipDirection direction) {
        this.view = view;
        this.direction = direction;
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.applying_effect));
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap src = source();
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // Both arrays hold w*h ARGB ints in row-major order with a stride of w.
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The destination index is plain row-major, and sourceIndex decides which input
                // pixel lands there.
                out[y * w + x] = in[sourceIndex(x, y, w, h)];
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    protected Bitmap source() {
        return FlipHolder.bitmap;
    }

    /** Where in the w x h source the pixel shown at (x, y) comes from. */
    protected int sourceIndex(int x, int y, int w, int h) {
        // Example for w = 4 with LEFT: pixel (0, y) reads column 3 of row y, so the columns
        // reverse; TOP instead reverses the rows, so row 0 reads row h-1.
        return direction == FlipDirection.LEFT ? y * w + (w - 1 - x) : (h - 1 - y) * w + x;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        dialog.dismiss();
        // A null result, which happens when no bitmap is held, leaves the view untouched once the
        // dialog closes.
        if (result != null) {
            view.setBitmap(result);
            view.invalidate();
        }
    }
}
