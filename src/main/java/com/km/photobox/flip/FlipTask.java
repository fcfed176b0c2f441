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
        Bitmap src = FlipHolder.bitmap;
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (direction == FlipDirection.LEFT) {
                    out[y * w + x] = in[y * w + (w - 1 - x)];
                } else {
                    out[y * w + x] = in[(h - 1 - y) * w + x];
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        dialog.dismiss();
        if (result != null) {
            view.setBitmap(result);
            view.invalidate();
        }
    }
}
