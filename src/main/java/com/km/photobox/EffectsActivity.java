/*
 * Opens an image named by intent extras, shows a downscaled preview, and lets the user apply
 * colour filters, mirror effects or flips before saving the result as a PNG. `onCreate` decodes
 * the input once into `previewBitmap` and builds the filter strip. Bottom-bar clicks in `onClick`
 * switch between the filter, mirror and flip panels. Each effect runs in an `AsyncTask` that
 * starts from the untouched `previewBitmap` and puts its output into `previewView`. Saving writes
 * whatever `previewView` currently holds to `savePath` and, once per folder, a copy of the
 * original image; it then sets the activity result and finishes. The
 * `filterMode`/`mirrorMode`/`flipMode` flags decide when switching tools resets the preview.
 */
package com.km.photobox;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.flip.FlipDirection;
import com.km.photobox.flip.FlipHolder;
import com.km.photobox.flip.FlipTask;
import com.km.photobox.mirror.MirrorDirection;
import com.km.photobox.mirror.MirrorHolder;
import com.km.photobox.mirror.MirrorTask;
import com.km.photobox.objects.EffectsView;
import com.km.photobox.utils.FilterUtils;
import com.km.photobox.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EffectsActivity extends AppCompatActivity implements
         OnClickListener {


    /**
     * Holds the bitmap currently shown to the user; `SaveTask` reads its bitmap, so the last
     * effect applied is what gets saved.
     */
    private EffectsView previewView;
    ProgressDialog filterDialog = null;
    ProgressDialog saveDialog;
    boolean freeFlow;
    /**
     * Unedited decode of the input at half screen size. Every effect starts from this bitmap, so
     * effects replace each other instead of stacking.
     */
    private Bitmap previewBitmap;
    LinearLayout bottomBar;
    private RelativeLayout filterCategory,mirrorCategory;
    private LinearLayout filterContainer, mirrorContainer;
    /**
     * Record which tool last set up the preview. A tool button restores `previewBitmap` into
     * `previewView` only when its own flag is false.
     */
    private boolean filterMode, mirrorMode, flipMode;
    /**
     * `save` writes the image only while this is 1; every assignment in this class sets it to 1.
     */
    private int mode = 1;
    private String inputPath, savePath;
    /**
     * Full display size in pixels; halved to bound both the preview decode and the saved original.
     */
    private Point screenSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBarEdit);

        // Both folders are created up front if missing; `mkdirs` also creates any absent parent
        // folders.
        File effectsDirFile = new File(CollageLayouts.effectsDir);
        if (!effectsDirFile.exists()) {
            effectsDirFile.mkdirs();
        }

        File cacheDirFile = new File(CollageLayouts.cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }

        // `inputpath` is the image to edit and `savepath` is the full target file path for the
        // edited PNG.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            inputPath = extras.getString("inputpath");
            savePath = extras.getString("savepath");
            freeFlow = extras.getBoolean("isFreeFlow");
        }

        // A missing input path, or no extras at all, cancels the result back to the caller.
        if (null == inputPath) {
            setResult(RESULT_CANCELED);
            finish();
        }

        // setup ui layout
        bottomBar.setWeightSum(3.0f);

        previewView = (EffectsView) findViewById(R.id.sticker);

        filterCategory = (RelativeLayout) findViewById(R.id.layoutCategoryPhotoFilter);
        mirrorCategory = (RelativeLayout) findViewById(R.id.layoutCategoryMirror);

        filterContainer = (LinearLayout) findViewById(R.id.containerCategoryPhotoFilter);
        mirrorContainer = (LinearLayout) findViewById(R.id.containerCategoryMirror);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = getDisplaySize(display);

        // The decode is bounded by half the screen. On a 1080×1920 display the requested bounds
        // are 540×960.
        previewBitmap = ImageUtils.decodeScaledBitmap(getBaseContext(), inputPath, screenSize.x / 2, screenSize.y / 2);
        previewView.setBitmap(previewBitmap);
        previewView.invalidate();

        // The filter panel is open at start, which matches the selected filter button icon set
        // below.
        showFilterOptions();

        // Initialize progress dialog
        filterDialog = new ProgressDialog(this);
        filterDialog.setTitle(getString(R.string.please_wait));
        filterDialog.setCancelable(false);
        filterDialog.setMessage(getString(R.string.applying_effect));

        saveDialog = new ProgressDialog(this);
        saveDialog.setCancelable(false);
        saveDialog.setTitle(getString(R.string.please_wait));
        saveDialog.setMessage(getString(R.string.label_editing_image));

        ((ImageView)findViewById(R.id.imageViewPhotoFilter)).setImageResource(R.drawable.btn_photofilter_selected);
        ((ImageView)findViewById(R.id.imageViewFlip)).setImageResource(R.drawable.btn_flip_normal);
        ((ImageView)findViewById(R.id.imageViewMirrorEffect)).setImageResource(R.drawable.btn_mirror_normal);

        // An interstitial ad is shown on entry when one is available, and again in
        // `onBackPressed`.
        if (AdManager.hasInterstitial(getApplication())) {

            AdManager.showInterstitial();

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_effect_activity, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Saves the bitmap currently shown in the preview, not the unedited `previewBitmap`.
        if (id == R.id.action_save) {
            // save effect img
            new SaveTask().execute(previewView.getBitmap());
        } else if (id == android.R.id.home ) {
            onBackPressed();
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        if (AdManager.hasInterstitial(getApplication())) {
            AdManager.showInterstitial();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns the display size in pixels, using `Display.getSize` where it exists.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Rebuilds the filter strip from `CollageLayouts.effectIconIds` and `effectNames`, which must
     * be the same length. Existing items are removed first, so reopening the panel does not
     * duplicate them.
     */
    private void showFilterOptions() {


        filterMode = true;
        mirrorMode = false;
        flipMode = false;

        if (null != filterContainer) {
            filterContainer.removeAllViews();
        }

        mirrorCategory.setVisibility(View.GONE);
        filterCategory.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout itemLayout;
        for (int index = 0; index < CollageLayouts.effectIconIds.length; index++) {
            itemLayout = (RelativeLayout) inflater.inflate(R.layout.layout_effect_item, null);
            // The id is the index plus 1000; the click handler subtracts 1000 to find the item
            // again. For example, the third item gets id 1002 and maps back to index 2.
            itemLayout.setId(index + 1000);
            itemLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    int iconResID = CollageLayouts.effectIconIds[v.getId() - 1000];

                    // Each known icon maps to a `FilterTask` code from 1 to 5; an icon with no
                    // case only shows a toast.
                    switch (iconResID) {
                        case R.drawable.selector_effect_sepia:

                            new FilterTask().execute(1);

                            break;

                        case R.drawable.selector_effect_blackwhite:

                            new FilterTask().execute(2);

                            break;
                        case R.drawable.selector_effect_blue:

                            new FilterTask().execute(3);


                            break;

                        case R.drawable.selector_effect_green:

                            new FilterTask().execute(4);

                            break;

                        case R.drawable.selector_effect_red:

                            new FilterTask().execute(5);
                            break;

                        default:
                            Toast.makeText(getBaseContext(), getString(R.string.effect_notavailable),
                                    Toast.LENGTH_SHORT).show();
                            break;

                    }
                }
            });

            ((TextView) itemLayout.findViewById(R.id.textView_cat_name)).setText(CollageLayouts.effectNames[index]);
            ((ImageView) itemLayout.findViewById(R.id.imageViewCategoryIcon))
                    .setImageResource(CollageLayouts.effectIconIds[index]);

            filterContainer.addView(itemLayout);

            // The last item hides its divider image so no separator trails the strip.
            if (index == CollageLayouts.effectIconIds.length - 1) {

                ((ImageView) itemLayout.findViewById(R.id.imageViewdevider)).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the mirror strip the same way as `showFilterOptions`, from `mirrorIconIds` and
     * `mirrorNames`, and switches the visible panel to mirror.
     */
    private void showMirrorOptions() {

        filterMode = false;
        mirrorMode = true;
        flipMode = false;

        if (null != mirrorContainer) {
            mirrorContainer.removeAllViews();
        }

        mirrorCategory.setVisibility(View.VISIBLE);
        filterCategory.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout itemLayout;
        for (int index = 0; index < CollageLayouts.mirrorIconIds.length; index++) {
            itemLayout = (RelativeLayout) inflater.inflate(R.layout.layout_effect_item, null);
            // Offset 2000 keeps these ids apart from the filter items' 1000-based ids while both
            // strips exist.
            itemLayout.setId(index + 2000);
            itemLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    int iconResID = CollageLayouts.mirrorIconIds[v.getId() - 2000];

                    // Each mirror starts from the unedited preview, placed in the static
                    // `MirrorHolder.bitmap` before the task is created.
                    MirrorHolder.bitmap = previewBitmap;

                    switch (iconResID) {

                        case R.drawable.selector_left_mirror:


                            new MirrorTask(previewView, EffectsActivity.this, MirrorDirection.LEFT).execute();

                            break;
                        case R.drawable.selector_right_mirror:

                            new MirrorTask(previewView, EffectsActivity.this, MirrorDirection.RIGHT).execute();

                            break;
                        case R.drawable.selector_top_mirror:

                            new MirrorTask(previewView, EffectsActivity.this, MirrorDirection.TOP).execute();

                            break;
                        case R.drawable.selector_bottom_mirror:

                            new MirrorTask(previewView, EffectsActivity.this, MirrorDirection.BOTTOM).execute();

                            break;

                        default:
                            Toast.makeText(getBaseContext(), getString(R.string.effect_notavailable),
                                    Toast.LENGTH_SHORT).show();
                            break;

                    }
                }
            });

            ((TextView) itemLayout.findViewById(R.id.textView_cat_name)).setText(CollageLayouts.mirrorNames[index]);
            ((ImageView) itemLayout.findViewById(R.id.imageViewCategoryIcon))
                    .setImageResource(CollageLayouts.mirrorIconIds[index]);

            mirrorContainer.addView(itemLayout);

            if (index == CollageLayouts.mirrorIconIds.length - 1) {

                ((ImageView) itemLayout.findViewById(R.id.imageViewdevider)).setVisibility(View.GONE);
            }
        }

    }


    /**
     * Applies one colour filter, chosen by an integer code, to `previewBitmap` off the UI thread,
     * and shows a blocking dialog while it runs.
     */
    class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            filterDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... values) {

            // Codes 1–5 are sepia, black-and-white, blue, green and red. Code 0 yields null, which
            // leaves the preview as it was. Any other code falls through to return the unedited
            // `previewBitmap`.
            switch (values[0]) {

                case 0:

                    return null;

                case 1:
                    try {

                        // If `previewBitmap` is null, the case breaks out and the method returns
                        // that null, so the preview is left unchanged.
                        if (null != previewBitmap) {
                            return FilterUtils.applySepia(previewBitmap);
                        }

                    } catch (OutOfMemoryError e) {

                        e.printStackTrace();
                        return null;

                    }

                    break;
                case 2:

                    try {

                        if (null != previewBitmap) {

                            return FilterUtils.applyBlackWhite(previewBitmap);
                        }

                    } catch (OutOfMemoryError e) {

                        e.printStackTrace();
                        return null;

                    }

                    break;
                case 3:

                    try {

                        if (null != previewBitmap) {

                            return FilterUtils.applyBlue(previewBitmap);
                        }

                    } catch (OutOfMemoryError e) {

                        e.printStackTrace();
                        return null;

                    }

                    break;

                case 4:

                    try {

                        if (null != previewBitmap) {

                            return FilterUtils.applyGreen(previewBitmap);
                        }

                    } catch (OutOfMemoryError e) {

                        e.printStackTrace();
                        return null;

                    }

                    break;

                case 5:

                    try {

                        if (null != previewBitmap) {

                            return FilterUtils.applyRed(previewBitmap);
                        }

                    } catch (OutOfMemoryError e) {

                        e.printStackTrace();
                        return null;

                    }

                    break;
                default:
                    break;
            }

            return previewBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (filterDialog != null) {
                filterDialog.dismiss();
            }
            // The dialog is dismissed in every case, but the preview is replaced only when a
            // filter produced a bitmap.
            if (result != null) {
                previewView.setBitmap(result);
                previewView.invalidate();
            }
        }
    }


    /**
     * Writes the given bitmap to `savePath` in the background, then dismisses the dialog and
     * closes the activity.
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected Void doInBackground(Bitmap... params) {
            return save(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissSaveDialog(result);
        }

        @Override
        protected void onPreExecute() {
            saveDialog.show();
        }

        protected Void save(Bitmap... params) {

            boolean saved = false;
            if (mode == 1) {

                Bitmap newBitmap = params[0];
                saved = saveBitmap(newBitmap, savePath);
                // Runs after `saveBitmap`, which has already tried to create the target folder
                // that `saveOriginalImage` checks for.
                saveOriginalImage();

            }

            // The caller is told OK only when the edited image was written.
            setResult(saved ? RESULT_OK : RESULT_CANCELED);


            return null;
        }

        protected void dismissSaveDialog(Void result) {
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
            // The activity closes after every save attempt, whether or not the write succeeded.
            finish();
        }
    }


    /**
     * Writes `bitmap` as a PNG to `path` and returns true only when compression into the opened
     * stream succeeds. It returns false when the stream is null or opening throws `IOException`.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) {

        // `mkdir` creates only the last folder level; if the grandparent is also missing, the
        // directory is not created and opening the stream fails.
        File directory = new File(new File(path).getParent());
        if (!directory.exists()) {
            directory.mkdir();
        }

        Uri imageUri = Uri.fromFile(new File(path));

        if (imageUri != null) {

            OutputStream outputStream = null;

            try {
                outputStream = getContentResolver().openOutputStream(imageUri);
                if (outputStream != null) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            } catch (IOException e) {

            } finally {

                // An error while closing is ignored; the return value was already decided by
                // `compress`.
                try {
                    if (null != outputStream) {

                        outputStream.close();
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }




    /**
     * Keeps one copy of the unedited input per save folder as `image_original.png`, written only
     * if no file in that folder has a name containing `image_original`.
     */
    private void saveOriginalImage() {


        if (!new File(savePath).getParentFile().exists()) {
            return;
        }

        String originalImgName = "image_original";

        boolean exists = false;

        // The substring match means any name containing `image_original`, for example
        // `image_original_2.jpg`, counts as already saved.
        File[] files = new File(savePath).getParentFile().listFiles();
        File file;
        for (int index = 0; index < files.length; index++) {


            file = files[index];

            if (file.getName().contains(originalImgName)) {

                exists = true;
                break;
            }

        }

        if (!exists) {

            // The original is decoded again at the same half-screen bounds, separate from
            // `previewBitmap`, so recycling it after the write does not touch the preview.
            Bitmap originalBitmap = ImageUtils.decodeScaledBitmap(getBaseContext(), inputPath, screenSize.x / 2, screenSize.y / 2);
            new SaveBitmapTask(new File(savePath).getParent() + File.separator + originalImgName + ".png").execute(originalBitmap);
        }
    }


    /**
     * Writes one bitmap to a fixed path in the background and then recycles it; a failed write is
     * not reported.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Void> {
        String path;


        Bitmap bitmap;

        public SaveBitmapTask(String path) {

            this.path = path;
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            return saveToFile(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            recycleBitmap(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void saveToFile(Bitmap... params) {

            bitmap = params[0];

            saveBitmap(bitmap, path);

            return null;
        }


        protected void recycleBitmap(Void result) {

            // Recycling happens on the UI thread after the write, releasing the bitmap's pixel
            // memory once it is no longer needed.
            if (null != bitmap) {

                bitmap.recycle();
                bitmap = null;
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Handles the bottom-bar buttons and the two flip buttons. Tool buttons toggle their panel
     * open or closed, based on whether it is currently shown, and update the three button icons to
     * match.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imageViewFlip:

                mode = 1;

                // Coming from another tool, the preview is reset to the unedited image so the flip
                // does not build on a filter or mirror result.
                if (!flipMode) {

                    previewView.setBitmap(previewBitmap);
                }

                flipMode = true;

                mirrorCategory.setVisibility(View.GONE);
                filterCategory.setVisibility(View.GONE);

                previewView.setVisibility(View.VISIBLE);

                // A visible flip panel is hidden with the downward animation; otherwise it is
                // shown with the upward one.
                if (((RelativeLayout) findViewById(R.id.layoutFlipEffect)).isShown()) {

                    ((RelativeLayout) findViewById(R.id.layoutFlipEffect)).setVisibility(View.GONE);
                    ((RelativeLayout) findViewById(R.id.layoutFlipEffect)).startAnimation(
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));

                    ((ImageView) findViewById(R.id.imageViewFlip)).setImageResource(R.drawable.btn_flip_normal);
                    ((ImageView) findViewById(R.id.imageViewPhotoFilter)).setImageResource(R.drawable.btn_photofilter_normal);
                    ((ImageView) findViewById(R.id.imageViewMirrorEffect)).setImageResource(R.drawable.btn_mirror_normal);
                } else {

                    ((RelativeLayout) findViewById(R.id.layoutFlipEffect)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.layoutFlipEffect)).startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.bottom_to_up_anim));

                    ((ImageView) findViewById(R.id.imageViewFlip)).setImageResource(R.drawable.btn_flip_selected);
                    ((ImageView) findViewById(R.id.imageViewPhotoFilter)).setImageResource(R.drawable.btn_photofilter_normal);
                    ((ImageView) findViewById(R.id.imageViewMirrorEffect)).setImageResource(R.drawable.btn_mirror_normal);
                }

                break;

            case R.id.imageViewPhotoFilter:

                if (!filterMode) {
                    previewView.setBitmap(previewBitmap);
                }

                filterMode = true;
                mode = 1;

                previewView.setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.layoutFlipEffect)).setVisibility(View.GONE);

                // open filters options layout
                if (filterCategory.isShown()) {

                    filterCategory.setVisibility(View.GONE);
                    filterCategory.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));

                    ((ImageView) findViewById(R.id.imageViewPhotoFilter)).setImageResource(R.drawable.btn_photofilter_normal);
                    ((ImageView) findViewById(R.id.imageViewFlip)).setImageResource(R.drawable.btn_flip_normal);
                    ((ImageView) findViewById(R.id.imageViewMirrorEffect)).setImageResource(R.drawable.btn_mirror_normal);
                } else {

                    // Rebuilds the filter items and clears the mirror and flip flags before the
                    // panel is animated in.
                    showFilterOptions();
                    filterCategory.setVisibility(View.VISIBLE);
                    filterCategory.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));

                    ((ImageView) findViewById(R.id.imageViewPhotoFilter)).setImageResource(R.drawable.btn_photofilter_selected);
                    ((ImageView) findViewById(R.id.imageViewFlip)).setImageResource(R.drawable.btn_flip_normal);
                    ((ImageView) findViewById(R.id.imageViewMirrorEffect)).setImageResource(R.drawable.btn_mirror_normal);
                }

                previewView.invalidate();

                break;

            // The horizontal button passes `FlipDirection.LEFT` and the vertical one passes
            // `FlipDirection.TOP`; both flip the unedited preview through the static
            // `FlipHolder.bitmap`.
            case R.id.flipHorizontal:

                mode = 1;

                filterMode = false;
                mirrorMode = false;
                flipMode = true;

                FlipHolder.bitmap = previewBitmap;

                new FlipTask(previewView, EffectsActivity.this, FlipDirection.LEFT).execute();

                break;

            case R.id.flipVertical:

                mode = 1;

                filterMode = false;
                mirrorMode = false;
                flipMode = true;

                FlipHolder.bitmap = previewBitmap;

                new FlipTask(previewView, EffectsActivity.this, FlipDirection.TOP).execute();

                break;

            case R.id.imageViewMirrorEffect:

                mode = 1;

                ((RelativeLayout) findViewById(R.id.layoutFlipEffect)).setVisibility(View.GONE);

                // As with flip, entering mirror mode from another tool first restores the unedited
                // preview.
                if (!mirrorMode) {

                    previewView.setBitmap(previewBitmap);
                }

                mirrorMode = true;

                if (mirrorCategory.isShown()) {

                    mirrorCategory.setVisibility(View.GONE);
                    mirrorCategory.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));

                    ((ImageView) findViewById(R.id.imageViewMirrorEffect)).setImageResource(R.drawable.btn_mirror_normal);
                    ((ImageView) findViewById(R.id.imageViewPhotoFilter)).setImageResource(R.drawable.btn_photofilter_normal);
                    ((ImageView) findViewById(R.id.imageViewFlip)).setImageResource(R.drawable.btn_flip_normal);
                } else {

                    showMirrorOptions();
                    mirrorCategory.setVisibility(View.VISIBLE);
                    mirrorCategory.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));

                    ((ImageView) findViewById(R.id.imageViewMirrorEffect)).setImageResource(R.drawable.btn_mirror_selected);

                    ((ImageView) findViewById(R.id.imageViewPhotoFilter)).setImageResource(R.drawable.btn_photofilter_normal);
                    ((ImageView) findViewById(R.id.imageViewFlip)).setImageResource(R.drawable.btn_flip_normal);
                }

                previewView.setVisibility(View.VISIBLE);

                break;

            default:
                break;
        }

    }
}
