package com.km.photobox.mirror;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.km.photobox.R;
import com.km.photobox.objects.EffectsView;

/**
 * Mirrors MirrorHolder.bitmap off the UI thread: the half named by the direction is kept and
 * reflected onto the other half. The result, a new bitmap, is shown in the given view.
 */
public class MirrorTask extends AsyncTask<Void, Void, Bitmap> {

    private final EffectsView view;
    private final MirrorDirection direction;
    private final ProgressDialog dialog;

    public MirrorTask(EffectsView view, Context context, MirrorDirection direction) {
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
        Bitmap src = MirrorHolder.bitmap;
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
                int sx = x, sy = y;
                switch (direction) {
                    case LEFT:
                        if (x >= w / 2) sx = w - 1 - x;
                        break;
                    case RIGHT:
                        if (x < w / 2) sx = w - 1 - x;
                        break;
                    case TOP:
                        if (y >= h / 2) sy = h - 1 - y;
                        break;
                    case BOTTOM:
                        if (y < h / 2) sy = h - 1 - y;
                        break;
                }
                out[y * w + x] = in[sy * w + sx];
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
