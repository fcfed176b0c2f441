/*
 * The save runs on two threads: the constructor creates the folder and opens the stream on the
 * caller's thread, doInBackground compresses and closes it, and onPostExecute on the main thread
 * either removes a failed file or registers the finished one.
 */
package com.km.photobox.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.photobox.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as PNG into the gallery folder (R.string.image_path under external storage) in
 * the background, then makes the file known to the media scanner and, when notifyUser is set,
 * tells the user where it went. The file is opened by the constructor, so a folder that cannot be
 * written shows up there as FileNotFoundException.
 */
public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

    private Activity activity;
    private Bitmap bitmap;
    private boolean notifyUser;
    private File file;
    private FileOutputStream out;

    public SaveImageTask(Activity activity, Bitmap bitmap, boolean notifyUser) throws FileNotFoundException {
        this.activity = activity;
        this.bitmap = bitmap;
        this.notifyUser = notifyUser;
        File dir = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.image_path));
        dir.mkdirs();
        // Named by the current time in milliseconds, with a png extension to match the compress
        // format.
        file = new File(dir, "collage_" + System.currentTimeMillis() + ".png");
        out = new FileOutputStream(file);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // compress returns false when it cannot encode or write; the stream is still closed on
            // that path before the result is returned.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return written;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean written) {
        if (!written) {
            // Removes the partly written or empty file, so a failed save leaves nothing behind for
            // the gallery.
            file.delete();
            Toast.makeText(activity, activity.getString(R.string.disk_space), Toast.LENGTH_LONG).show();
            return;
        }
        // The scan runs only for a written file and has no completion callback.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()},
                new String[]{"image/png"}, null);
        if (notifyUser) {
            Toast.makeText(activity, activity.getString(R.string.image_saved, file.getAbsolutePath()),
                    Toast.LENGTH_LONG).show();
        }
    }
}
