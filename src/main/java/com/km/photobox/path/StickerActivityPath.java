/*
 * Builds a photo collage on a StickerViewPath, either as a template of cells (grid mode, when the
 * intent has a "frame" extra) or as freely placed photos. After the view is measured,
 * LayoutPathsTask fills PathRegistry.paths with one path per cell, and initPathsAndButtons puts an
 * add-photo button in each cell. A button tap opens the gallery, and the picked photo is scaled to
 * cover the cell and clipped to its path. Tapping a photo offers edit, delete or cut-paste; those
 * screens return through onActivityResult, which finds the photo again through selectedObject,
 * savePath, tapState and selectedIndex.
 */
package com.km.photobox.path;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.cutpastelib.CutPasteLibActivity;
import com.km.drawonphotolib.ColorPickerPopup;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brushstyles.BrushChangeListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photobox.EffectsActivity;
import com.km.photobox.R;
import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.path.GestureHandler.TouchState;
import com.km.photobox.utils.ImageUtils;
import com.km.photobox.utils.ColorPreferences;
import com.km.photobox.utils.LoadingDialog;
import com.km.photobox.utils.SaveImageTask;
import com.km.registry.CollageLayouter;
import com.km.registry.PathRegistry;
import com.km.registry.TemplateImageHelper;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The activity is the listener for its own toolbar clicks, for brush changes from the color picker
 * popup, and for the add-photo button and object-tap callbacks of stickerView, so every UI state
 * change meets in this class's fields.
 */
public class StickerActivityPath extends AppCompatActivity implements View.OnClickListener, BrushChangeListener,
        StickerViewPath.OnButtonClickListener, StickerViewPath.OnTapListener {
    private LinearLayout textureContainer;
    private BrushSettings brushSettings;
    private RelativeLayout colorContainer;
    private ColorPickerPopup colorPicker;
    private View colorPickerView;
    /**
     * Output file for the next EffectsActivity or CutPasteLibActivity run. It is read when the
     * intent is built and again when the result arrives under request 200 or 10, where the
     * replacement bitmap is decoded from it, so it must not change between those two points.
     */
    private String savePath;
    Context context;
    View freehandPanel;
    /**
     * Request codes for the sticker picker and the text-art screen. They are final int fields with
     * constant initializers, which makes them compile-time constants that onActivityResult can use
     * as case labels.
     */
    private final int stickerRequestCode = 130;
    private final int textRequestCode = 149;
    private CollageLayouter layoutHelper;
    private LinearLayout borderPanel;
    private View texturePanel;
    private SeekBar paddingSeekBar;
    private ImageView freehandButton;
    private ImageView addTextButton;
    private ImageView textureButton;
    private ImageView stickerButton;
    private ImageView borderButton;
    private ImageView option3dButton;
    /**
     * Drawing area size. It holds the display size at first, then the measured size of stickerView
     * once the first layout pass has run; path building, decode targets and the free-flow texture
     * size all read it.
     */
    private Point canvasSize;
    private StickerViewPath stickerView;
    /**
     * Add-photo button positions in bitmap coordinates, in the same order as the buttons handed to
     * stickerView, so an index here is also a button index for showButton and hideButton.
     */
    private ArrayList<PointF> buttonPositions;
    /**
     * Touch state of the tap that chose edit in onObjectTap; placeImageInPath tests its x and y
     * against the selected clip path.
     */
    private TouchState tapState;
    /**
     * Object chosen in the tap dialog. The result handlers for requests 10 and 200 find it in
     * stickerView.getImages() by equals and then change it in place or replace it.
     */
    private Object selectedObject;
    /**
     * Value of the "frame" extra, or 0 when the extra is absent. A non-zero value makes onCreate
     * and the layout listener load a frame bitmap, and the value also selects the layout rows in
     * CollageLayouts.
     */
    private int frameIndex;
    private int shapeType;
    /**
     * Position of frameIndex within the raw id table for the current shapeType, as found by
     * findFrameIndex; LayoutPathsTask uses it to pick the template resource.
     */
    private int frameTemplateIndex;
    /**
     * hasFrame and freeFlowMode start as opposites. hasFrame decides how gallery results are
     * handled and which menu items appear; freeFlowMode decides decode sizes and texture size, and
     * LoadImagesTask later forces it to true.
     */
    private boolean hasFrame;
    private int textureResId;
    /**
     * Position reported by the tapped add-photo button. placeImageInGrid and placeImageInPath read
     * layout row and path selectedIndex - 1, so position 1 means the first cell.
     */
    private int selectedIndex;
    /**
     * Paths picked in the gallery. LoadImagesTask reads them on its background thread, so they are
     * set before that task is started.
     */
    ArrayList<String> selectedPaths;
    private boolean freeFlowMode;

    private LinearLayout topBar;
    /**
     * Shared dialog that LoadImagesTask shows before loading and dismisses when it finishes. It is
     * built near the end of onCreate, so no LoadImagesTask may start before that point.
     */
    ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_path);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        context = this;
        // getExtras() is dereferenced here without a check, so the launching intent must carry
        // extras. A missing "type" key reads as 0, which selects the irregular grids.
        shapeType = getIntent().getExtras().getInt("type");
        // type 103 selects the shape grids, any other type the irregular grids
        if (shapeType == 103){
            getSupportActionBar().setTitle(R.string.label_name_shape_grids);
        }else {
            getSupportActionBar().setTitle(R.string.label_name_irregular_grids);
        }

        ProgressDialog dialogSave=new ProgressDialog(context);
        dialogSave.setMessage(getString(R.string.saving_image));
        dialogSave.setCancelable(false);

        // Creates the effects and cache folders up front. The edit and cut-paste folders built in
        // onObjectTap are made with mkdir, which creates only one level; that works only because
        // cacheDir already exists.
        File folder=new File(CollageLayouts.effectsDir);
        if(!folder.exists()){
            folder.mkdirs();
        }
        File filecache=new File(CollageLayouts.cacheDir);
        if(!filecache.exists())
            filecache.mkdirs();

        frameIndex = 0;
        Bundle bundle = getIntent().getExtras();
        // A "frame" extra switches on grid mode, where photos go into template cells. Without it
        // the screen runs in free-flow mode, and gallery results are added as loose items.
        if (bundle != null && bundle.containsKey("frame")) {
            frameIndex = bundle.getInt("frame");
            hasFrame = true;
            freeFlowMode = false;
        } else {
            hasFrame = false;
            freeFlowMode = true;
        }

        // Resolved here, before LayoutPathsTask runs, because that task indexes the raw id table
        // with it.
        frameTemplateIndex = findFrameIndex(frameIndex);
        layoutHelper = new CollageLayouter(this);

        stickerView = (StickerViewPath) findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);
        addTextButton = (ImageView) findViewById(R.id.imageViewAddText);
        freehandButton = (ImageView) findViewById(R.id.imageViewDrawFreehand);
        textureButton = (ImageView) findViewById(R.id.image_view_edit);
        stickerButton = (ImageView) findViewById(R.id.imageViewSticker);
        borderButton = (ImageView) findViewById(R.id.imageViewborder);
        option3dButton = (ImageView) findViewById(R.id.imageView3DOption);

        texturePanel = findViewById(R.id.teture_option);
        textureContainer = (LinearLayout) findViewById(R.id.containerTextures);
        borderPanel = (LinearLayout) findViewById(R.id.ll_border_option);

        addCategoryViews();
        setupSeekBars();

        texturePanel.setVisibility(View.GONE);
        textureButton.setImageResource(R.drawable.btn_texture_normal);

        topBar = (LinearLayout) findViewById(R.id.layouttopBar);
        freehandPanel = findViewById(R.id.layouttopBarFreeHand);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The display size stands in until layout, so the texture and button setup below has a
        // size to work with. onGlobalLayout repeats this setup with the measured view size.
        canvasSize = getDisplaySize(display);

        // Loaded without density scaling, so the button image keeps its pixel size on every
        // screen.
        Bitmap addPhotoButtonBitmap = loadBitmap(R.drawable.ic_addphoto_normal, false);

        // In grid mode the frame bitmap must already be in the view when createTiledBackground
        // runs, because that method sizes the texture from stickerView.getBitmap().
        if (frameIndex != 0){
            Bitmap frameBitmap = null;
            if (shapeType == 103){
                frameBitmap = loadBitmap(R.drawable.shapes_01_1, true);
            }else{
                frameBitmap = loadBitmap(R.drawable.irregular_01_1, true);
            }
            stickerView.setBitmap(frameBitmap);
            stickerView.invalidate();
        }

        // Starts with a random texture from the table. The texture panel thumbnails built in
        // addCategoryViews let the user change it later.
        textureResId = pickRandom(CollageLayouts.textureIds);
        Bitmap bgTexture = createTiledBackground(textureResId);
        stickerView.setTexture(bgTexture);
        stickerView.invalidate();
        stickerView.setButtonImage(frameIndex, addPhotoButtonBitmap, canvasSize);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.create_collage));



        // Default freehand brush: the color saved by the color picker, a size and stroke width of
        // 15, and an alpha taken from that color's alpha byte, so a saved translucent color stays
        // translucent.
        PenBrush paint=new PenBrush();
        int colors= ColorPreferences.getColor(this);
        paint.setColor(colors);
        paint.setSize(15.0F);
        paint.setStrokeWidth(15.0F);
        paint.setStyle(BrushStyles.DEFAULT_STYLE);
        paint.setAlpha(Color.alpha(colors));

        stickerView.setDrawingObject(paint);
        stickerView.invalidate();



        // Measured width and height stay 0 until the first layout pass, so the size-dependent
        // setup and the path building wait for that pass.
        ViewTreeObserver observer = stickerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first because global layout callbacks fire again on
                // later layouts. Without this, the setup and LayoutPathsTask would run again on
                // every relayout.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                canvasSize = new Point(stickerView.getMeasuredWidth(),
                        stickerView.getMeasuredHeight());
                Bitmap addPhotoButtonBitmap = loadBitmap(R.drawable.btn_grid_add_phot_normal, false);

                if (frameIndex != 0){
                    Bitmap frameBitmap = loadBitmap(R.drawable.gridtemplate_five_photo_1_1, true);
                    stickerView.setBitmap(frameBitmap);
                    stickerView.invalidate();
                }

                textureResId = pickRandom(CollageLayouts.textureIds);
                Bitmap bgTexture = createTiledBackground(textureResId);
                stickerView.setTexture(bgTexture);
                stickerView.invalidate();
                stickerView.setButtonImage(frameIndex, addPhotoButtonBitmap, canvasSize);

                // Path building runs off the UI thread and needs canvasSize to hold the measured
                // size set above. Its onPostExecute places the buttons.
                new LayoutPathsTask().execute();
            }
        });

        // An interstitial is shown only when the ad client reports one ready.
        if (AdManager.hasInterstitial(getApplication())) {
            AdManager.showInterstitial();
        }
    }

    /**
     * Searches the raw id table that matches shapeType for id, from the first entry onward. It
     * returns the first matching index, or 0 when nothing matches, so an unknown id falls back to
     * the first template. For example, if shapeRawIds[3] equals id under type 103, the result is
     * 3.
     */
    public int findFrameIndex(int id) {
        int resIndex = 0;
        if (shapeType == 103) {
            for (int index = 0; index < CollageLayouts.shapeRawIds.length; index++) {
                if (CollageLayouts.shapeRawIds[index] == id) {
                    resIndex = index;
                    break;
                }
            }
        }else {
            for (int index = 0; index < CollageLayouts.irregularShapeRawIds.length; index++) {
                if (CollageLayouts.irregularShapeRawIds[index] == id) {
                    resIndex = index;
                    break;
                }
            }
        }
        return resIndex;
    }

    /**
     * Inflates one thumbnail row per texture id into textureContainer. Each row gets view id 1000
     * + i so the shared click logic can recover its index: the row with id 1002 selects
     * textureIds[2]. A tap rebuilds the tiled background from that texture.
     */
    private void addCategoryViews() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < CollageLayouts.textureIds.length; i++) {
            RelativeLayout rLayout = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
            rLayout.setId(1000 + i);
            rLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    textureResId = CollageLayouts.textureIds[v.getId() - 1000];
                    Bitmap bgTexture = createTiledBackground(textureResId);
                    stickerView.setTexture(bgTexture);
                    stickerView.invalidate();
                }
            });
            ImageView imageViewCategoryIcon = (ImageView) rLayout.findViewById(R.id.imageViewCategoryIcon);
            imageViewCategoryIcon.setBackgroundResource(CollageLayouts.textureIds[i]);
            textureContainer.addView(rLayout);
        }
    }

    /**
     * Hooks the padding and zoom seek bars to stickerView. Only onProgressChanged acts, and it
     * redraws on every step of a drag.
     */
    private void setupSeekBars() {
        paddingSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_padding);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is inverted into a padding factor. On a bar whose maximum is 100,
                // progress 0 gives 1.0, progress 25 gives 0.75 and progress 100 gives 0.0.
                float padding = 1.0f - (progress / 100.0f);
                stickerView.setBlockPadding(padding);
                stickerView.invalidate();
            }
        });

        SeekBar adjustZoom = (SeekBar) findViewById(R.id.seekbar_adjust_zoom);
        adjustZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float cast comes before the subtraction, so the division is not integer
                // division. The midpoint 50 gives scale 1.0, progress 0 gives 0.5 and progress 100
                // gives 1.5.
                float scaleFactor = ((float) progress - 50) / 100;
                scaleFactor++;
                stickerView.setScaleFactor(scaleFactor);
                stickerView.invalidate();
            }
        });

    }

    /**
     * Display.getSize does not exist on early API levels. There the call raises NoSuchMethodError,
     * and the deprecated getWidth and getHeight supply the size instead; the annotations silence
     * lint about both calls.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Decodes a resource as RGB_565 with dithering, which uses half the memory of ARGB_8888 but
     * drops alpha. Passing false for scaleToDensity keeps the source pixel size. Any exception is
     * swallowed and null is returned, the same value decodeResource gives for data it cannot
     * decode.
     */
    private Bitmap loadBitmap(int id, boolean scaleToDensity) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inScaled = scaleToDensity;
            bmp = BitmapFactory.decodeResource(getResources(), id, options);
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Returns a uniformly chosen element of values. The array must not be empty, because
     * Random.nextInt(0) throws IllegalArgumentException.
     */
    public static int pickRandom(int values[]) {
        Random r = new Random();
        int index = r.nextInt(values.length);
        return values[index];
    }

    /**
     * Fills a new ARGB_8888 bitmap with the texture repeated in both directions. The size comes
     * from the frame bitmap in grid mode and from canvasSize in free-flow mode. For example, a 64
     * by 64 tile on a 1080 by 1920 canvas is drawn in 17 columns, the last one cut short, by 30
     * rows.
     */
    protected Bitmap createTiledBackground(int resId) {
        Rect bounds = null;

        int bgWidth = 0;
        int bgHeight = 0;

        if (!freeFlowMode) {
            Bitmap bg = stickerView.getBitmap();
            bgWidth = bg.getWidth();
            bgHeight = bg.getHeight();
        } else {
            bgWidth = canvasSize.x;
            bgHeight = canvasSize.y;
        }
        bounds = new Rect(0, 0, bgWidth, bgHeight);
        BitmapDrawable tile = (BitmapDrawable) getResources().getDrawable(resId);
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        tile.setBounds(bounds);
        tile.draw(canvas);

        return bitmap;
    }

    /**
     * Clears the disk and memory caches of the ImageLoader singleton and stops it before the
     * activity goes away. Any other screen that uses that singleton shares these caches.
     */
    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().stop();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common_activity, menu);
        return true;
    }

    /**
     * Handles save and the toolbar's up arrow. Up goes through onBackPressed, so it closes an open
     * panel before it leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveCollage();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Runs in LayoutPathsTask.onPostExecute, once PathRegistry.paths has been built for the
     * measured canvas. It maps each layout point of the template into bitmap coordinates, orders
     * the button positions by cell path, hands them to stickerView, and then re-fits any photos
     * already placed.
     */
    private void initPathsAndButtons() {

        stickerView.setPathList(PathRegistry.paths);


        float points[][] = null;
        if (shapeType == 103){
            points = CollageLayouts.getShapeLayout(frameIndex);
        }else {
            points = CollageLayouts.getIrregularLayout(frameIndex);
        }


        ArrayList<PointF> initialButtonPosition = new ArrayList<PointF>();
        if (points != null) {
            // Each layout row starts with a point's x and y, which mapToBitmap converts for the
            // current canvas size.
            for (float[] point : points) {
                float x = point[0];
                float y = point[1];
                PointF p = stickerView.mapToBitmap(canvasSize, x, y);
                initialButtonPosition.add(p);
            }
        }


        buttonPositions = new ArrayList<PointF>();

        // For each point pos, every path i whose region contains that point adds point i, so
        // PathRegistry.paths must hold at least as many paths as there are points. A point inside
        // no path adds nothing, and a point inside two paths adds two entries.
        for (int pos = 0; pos < initialButtonPosition.size(); pos++) {
            for (int i = 0; i < initialButtonPosition.size(); i++) {
                // Region.setPath, clipped to the path's bounds cut to ints, turns the path into an
                // area that contains can hit-test.
                Region region = new Region();
                Path path = PathRegistry.paths.get(i);
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
                if (region.contains((int)initialButtonPosition.get(pos).x, (int) initialButtonPosition.get(pos).y)) {
                    buttonPositions.add(initialButtonPosition.get(i));
                }

            }
        }
        stickerView.setAddButtonList(buttonPositions);
        stickerView.buildButtons(frameIndex);
        // Re-fitting comes last, so the rebuilt buttons already exist when restoreStickers hides
        // the ones whose cells are filled.
        restoreStickers();
    }

    /**
     * Rebuilds the view's objects after the cell paths change. The list is copied before
     * clearObjects so the old items can still be read. Grid photos are re-added first, one per
     * path; stickers and overlays are re-added after them, centred in the view.
     */
    private void restoreStickers() {
        List<Object> stickers = new ArrayList<Object>(stickerView.getImages());
        int stickersSize = stickers.size();
        stickerView.clearObjects();

        //Image Stickers
        if (PathRegistry.paths != null && PathRegistry.paths.size() > 0) {
            // j walks every old object, while i advances only when a grid photo takes path i, so
            // the loop ends when either paths or objects run out. With objects [sticker, photo A,
            // photo B] and two paths, j 0 is skipped, A takes path 0 and B takes path 1.
            for (int i = 0, j = 0; i < PathRegistry.paths.size() && stickersSize > j; ) {
                if (stickers.get(j) instanceof StickerItem) {
                    StickerItem sticker = (StickerItem) stickers.get(j);
                    Resources res = getResources();
                    if (sticker.isInGrid()) {
                        Bitmap image = sticker.getBitmap();
                        StickerItem item = new StickerItem(image, res);
                        item.setImagePath(sticker.getImagePath());

                        RectF bounds = new RectF();
                        PathRegistry.paths.get(i).computeBounds(bounds, true);
                        // Cover scaling takes the larger of the width and height ratios, so the
                        // photo fills the path bounds on both axes and the clip trims the
                        // overflow. Bounds of 400 by 300 and a 200 by 300 image give ratios 2.0
                        // and 1.0, so scale 2.0 yields 400 by 600.
                        float scale = bounds.width() / image.getWidth();
                        float yScale = bounds.height() / image.getHeight();
                        if (yScale > scale) {
                            scale = bounds.height() / image.getHeight();
                        }
                        item.setScaleX(scale);
                        item.setScaleY(scale);
                        item.setFreeFlow(false);
                        item.setInGrid(true);
                        stickerView.addObject(item);

                        RectF frameBounds = new RectF();
                        PathRegistry.paths.get(i).computeBounds(frameBounds, true);
                        // The frame is applied right after addObject, with the bounds of the same
                        // path. The button of that cell is then hidden because the cell is now
                        // filled.
                        stickerView.applyFrame(getBaseContext(), frameBounds);
                        stickerView.hideButton(i);
                        i++;
                    }
                }
                j++;
            }
        }

        stickerView.invalidate();

        //Non Image Stickers
        for (int i = 0; i < stickersSize; i++) {
            if (stickers.get(i) instanceof StickerItem) {
                StickerItem sticker = (StickerItem) stickers.get(i);
                if (sticker.isSticker()) {
                    Bitmap image = sticker.getBitmap();
                    Resources res = getResources();
                    StickerItem item = new StickerItem(image, res);
                    stickerView.addObject(item);
                    item.setSelected(false);
                    item.setSticker(true);

                    int centerPos[] = {stickerView.getWidth() / 2, stickerView.getHeight() / 2};
                    stickerView.applyFilter(this, true, centerPos);
                    stickerView.invalidate();
                } else if (sticker.isOverlay()) {
                    Bitmap image = sticker.getBitmap();
                    Resources res = getResources();
                    StickerItem item = new StickerItem(image, res);
                    stickerView.addObject(item);
                    item.setSelected(false);
                    item.setOverlay(true);

                    int centerPos[] = {stickerView.getWidth() / 2, stickerView.getHeight() / 2};
                    stickerView.applyFilter(this, true, centerPos);
                    stickerView.invalidate();
                }
            }
        }

    }

    /**
     * SaveImageTask runs asynchronously, so this method returns before the file is written.
     */
    private void saveBitmap(Bitmap bitmap) throws FileNotFoundException {
        new SaveImageTask(this, bitmap, true).execute();
    }

    /**
     * stickerView calls this when an add-photo button is tapped. The position is kept for
     * placeImageInGrid, open tool panels and freehand mode are closed, and the gallery opens.
     */
    @Override
    public void onButtonClick(int id, int position) {

        selectedIndex = position;

        freehandPanel.setVisibility(View.GONE);
        texturePanel.setVisibility(View.GONE);
        stickerView.setFreHandDrawMode(false);
        addTextButton.setImageResource(R.drawable.btn_addtext_normal);
        freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
        textureButton.setImageResource(R.drawable.btn_texture_normal);
        stickerButton.setImageResource(R.drawable.btn_stickers_normal);
        openGallery();
    }

    /**
     * Opens a single-image gallery pick; the result arrives as request 100.
     */
    private void openGallery() {
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.TITLE, getString(R.string.choose_an_image));
        intent.putExtra(GalleryConstants.MULTI_SELECT, false);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are dispatched by request code. Any other result code resets the
        // text and sticker icons, which were marked selected when those screens opened.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 0 carries a "list" of paths, which LoadImagesTask adds as free-flow
                // items.
                case 0:
                    try {
                        selectedPaths = (ArrayList<String>) data.getSerializableExtra("list");
                        new LoadImagesTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    try {
                        if (data != null) {
                            // Grid mode takes one photo: the "path" extra, or else the first entry
                            // of "image_list". Free-flow mode tries "list", then "path", then
                            // "image_list", and loads whatever it finds as free-flow items.
                            if (hasFrame) {
                                String path = data.getStringExtra("path");
                                if (path == null) {
                                    selectedPaths = data.getStringArrayListExtra("image_list");
                                    if (selectedPaths != null) {
                                        path = selectedPaths.get(0);
                                    }
                                }

                                if (path != null) {
                                    // Decoding runs in doInBackground, placeImageInGrid hands the
                                    // view changes to the UI thread, and the result passed on is
                                    // always null.
                                    AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                                        // This load has its own dialog. It shadows the activity's
                                        // progressDialog field, which LoadImagesTask uses.
                                        ProgressDialog progressDialog;

                                        @Override
                                        protected Bitmap doInBackground(String... params) {
                                            loadFrame(params);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Bitmap result) {
                                            onFrameLoaded(result);
                                        }

                                        private void onFrameLoaded(Bitmap result) {
                                            progressDialog.dismiss();
                                            stickerView.invalidate();
                                        }

                                        private void loadFrame(String... params) {
                                            placeImageInGrid(params[0]);
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = new ProgressDialog(StickerActivityPath.this);
                                            progressDialog.setMessage(getString(R.string.loading_frame));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        }
                                    };
                                    task.execute(path);
                                }
                            } else {
                                selectedPaths = (ArrayList<String>) data.getSerializableExtra("list");
                                if (selectedPaths != null) {
                                    AsyncTask task = new LoadImagesTask();
                                    task.execute();
                                    return;
                                } else {
                                    selectedPaths = new ArrayList<String>();
                                }
                                String path = data.getStringExtra("path");
                                if (path != null) {
                                    selectedPaths.add(path);
                                    if (selectedPaths != null) {
                                        new LoadImagesTask().execute();
                                    }
                                } else {
                                    selectedPaths = data.getStringArrayListExtra("image_list");
                                    if (selectedPaths != null) {
                                        new LoadImagesTask().execute();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case stickerRequestCode:
                    try {
                        // Sticker paths arrive as "StickerpathList"; each one is loaded through
                        // ImageLoader and added at the centre of the view.
                        ArrayList<String> stickerPath = data.getStringArrayListExtra("StickerpathList");
                        addStickersFromList(stickerPath);
                        stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case textRequestCode:
                    try {
                        if (data != null) {
                            // The text-art screen returns the rendered text image's file path
                            // under "textimgurl", and that image is added as a sticker.
                            String photoPath = data.getStringExtra("textimgurl");
                            if (photoPath != null) {
                                addStickerFromFile(photoPath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles the cut-paste result. The image written to savePath replaces the bitmap
                // of the tapped object in place, so the object keeps its position in the list. The
                // decode target is half the canvas in grid mode and 300 by 300 in free-flow mode;
                // a 1080 by 1500 canvas gives 540 by 750.
                case 10://Edit Crop
                    try {
                        int wt = 300;
                        int ht = 300;
                        if (!freeFlowMode) {
                            wt = canvasSize.x / 2;
                            ht = canvasSize.y / 2;
                        } else {
                            wt = 300;
                            ht = 300;
                        }
                        Bitmap bm = ImageUtils.decodeScaledBitmap(this, savePath, wt, ht);
                        for (Object obj : stickerView.getImages()) {
                            if (obj.equals(selectedObject)) {
                                StickerItem sticker = (StickerItem) obj;
                                sticker.setBitmap(bm);
                                sticker.setSelected(false);
                                sticker.setFreeFlow(false);
                                sticker.setFirstLoad(false);
                                sticker.refresh(getResources());
                                sticker.setImagePath(savePath);
                            }
                        }
                        stickerView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles the effects result. Grid mode swaps in a new object clipped to the
                // tapped cell's path, while free-flow mode updates the tapped object's bitmap the
                // same way request 10 does.
                case 200:
                    try {
                        int wt = 300;
                        int ht = 300;
                        if (!freeFlowMode) {
                            wt = canvasSize.x / 2;
                            ht = canvasSize.y / 2;
                        } else {
                            wt = 300;
                            ht = 300;
                        }

                        // Grid mode replaces the object inside its clip path. savePath and
                        // tapState are reset so the next edit starts clean.
                        if (!freeFlowMode){
                            StickerItem item = ((StickerItem)selectedObject);
                            Path path = item.getClipPath();
                            placeImageInPath(savePath, path, selectedObject);
                            stickerView.invalidate();
                            savePath = null;
                            tapState = null;
                        }else{
                            Bitmap bm = ImageUtils.decodeScaledBitmap(this, savePath, wt, ht);
                            for (Object obj : stickerView.getImages()) {
                                if (obj.equals(selectedObject)) {
                                    StickerItem sticker = (StickerItem) obj;
                                    sticker.setBitmap(bm);
                                    sticker.setSelected(false);
                                    sticker.setFreeFlow(false);
                                    sticker.setFirstLoad(false);
                                    sticker.refresh(getResources());
                                    sticker.setImagePath(savePath);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            try {
                setResult(RESULT_CANCELED);
                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread of the task started for request 100. Layout row selectedIndex
     * - 1 gives the cell's centre and size. The photo is decoded and scaled to cover the cell's
     * path, and the view changes are posted to the UI thread.
     */
    private void placeImageInGrid(String path) {
        float points[][] = null;

        if (shapeType == 103){
            points = CollageLayouts.getShapeLayout(frameIndex);
        }else {
            points = CollageLayouts.getIrregularLayout(frameIndex);
        }


        float x = points[selectedIndex - 1][0];
        float y = points[selectedIndex - 1][1];
        float width = points[selectedIndex - 1][2];
        float height = points[selectedIndex - 1][3];


        //Load The Image
        float left = x - (width / 2);
        float top = y - (height / 2);
        float right = x + (width / 2);
        float bottom = y + (height / 2);
        // The rectangle is centred on the row's point. A row of 240, 150, 200, 100 gives left 140,
        // top 100, right 340 and bottom 200.
        RectF frameRect = new RectF(left, top, right, bottom);

        // Decoded toward half the canvas size, the same target that requests 10 and 200 use in
        // grid mode.
        Bitmap bitmap1 = ImageUtils.decodeScaledBitmap(this, path, canvasSize.x / 2, canvasSize.y / 2);

        RectF mappedRect = mapRectToView(canvasSize, frameRect);
        Resources res = getResources();

        // The cell index and the button index are both 0-based, one less than the tapped position.
        int clipId = selectedIndex - 1;
        Path slotPath = getPathAt(clipId);

        //Create Sticker Image
        StickerItem item = new StickerItem(bitmap1, res);
        RectF pathBounds = new RectF();
        slotPath.computeBounds(pathBounds, true);
        // Uses the same cover scaling as restoreStickers, taken from the cell path's bounds.
        float scale = pathBounds.width() / bitmap1.getWidth();
        float yScale = pathBounds.height() / bitmap1.getHeight();
        if (yScale > scale) {
            scale = pathBounds.height() / bitmap1.getHeight();
        }
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setFrameRect(frameRect);
        item.setMappedRect(mappedRect);
        item.setImagePath(path);
        item.setFreeFlow(false);
        // This runs in the background task; the view's list, clip and buttons change on the UI
        // thread, before the task's onPostExecute redraws.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stickerView.addObject(item);

                RectF clipBounds = new RectF();
                slotPath.computeBounds(clipBounds, true);
                stickerView.applyClip(getBaseContext(), clipBounds, slotPath);
                stickerView.hideButton(selectedIndex - 1);

                // The padding is read from the seek bar here on the UI thread, so each newly
                // placed photo gets the padding currently shown.
                float padding = 1.0f - (paddingSeekBar.getProgress() / 100.0f);
                stickerView.setBlockPadding(padding);
                item.setPadding(padding);

                // A new photo copies the view's current 3D flag; toggling 3D later changes only
                // the view flag set in onClick.
                item.set3DEnabled(stickerView.is3DEnabled());
            }
        });
    }

    /**
     * Replaces previousObj with a new photo clipped to selectedPath, for request 200 in grid mode.
     * It runs on the UI thread, decoding included. points must hold at least selectedIndex rows,
     * because the row is read before the hit test.
     */
    private void placeImageInPath(String path, Path selectedPath, Object previousObj) {
        float points[][] = null;
        if (shapeType == 103){
            points = CollageLayouts.getShapeLayout(frameIndex);
        }else {
            points = CollageLayouts.getIrregularLayout(frameIndex);
        }

        float x = points[selectedIndex - 1][0];
        float y = points[selectedIndex - 1][1];
        float width = points[selectedIndex - 1][2];
        float height = points[selectedIndex - 1][3];


        //Load The Image
        float left = x - (width / 2);
        float top = y - (height / 2);
        float right = x + (width / 2);
        float bottom = y + (height / 2);
        RectF frameRect = new RectF(left, top, right, bottom);

        Bitmap bitmap1 = ImageUtils.decodeScaledBitmap(this, path, canvasSize.x / 2, canvasSize.y / 2);

        RectF mappedRect = mapRectToView(canvasSize, frameRect);
        // The old object is replaced only when the tapped point lies inside the selected path.
        // Otherwise nothing changes. tapState must be non-null; the edit choice in onObjectTap
        // sets it.
        Region region = new Region();
        RectF pathBounds = new RectF();
        selectedPath.computeBounds(pathBounds, true);
        region.setPath(selectedPath, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        for (float[] point : points) {
            if (region.contains((int) tapState.getX(), (int) tapState.getY())) {
                Resources res = getResources();
                stickerView.removeObject(previousObj);

                StickerItem item1 = new StickerItem(bitmap1, res);
                // The new item uses the selected path's bounds as its frame rect and clip bounds,
                // and the same cover scaling as placeImageInGrid.
                item1.setFrameRect(pathBounds);
                item1.setImagePath(path);
                item1.setFreeFlow(false);
                stickerView.addObject(item1);

                float scale = pathBounds.width() / bitmap1.getWidth();
                float yScale = pathBounds.height() / bitmap1.getHeight();
                if (yScale > scale) {
                    scale = pathBounds.height() / bitmap1.getHeight();
                }
                item1.setScaleX(scale);
                item1.setScaleY(scale);

                stickerView.applyClip(getBaseContext(), pathBounds, selectedPath);
                // Like placeImageInGrid, the replacement takes the current padding and 3D state.
                item1.setPadding(1.0f - (paddingSeekBar.getProgress() / 100.0f));
                item1.set3DEnabled(stickerView.is3DEnabled());
                break;
            }
        }
    }

    /**
     * Adds each path as a sticker. A null list is ignored, and a path whose image fails to load is
     * skipped. The view redraws once after the whole list.
     */
    private void addStickersFromList(ArrayList<String> paths) {
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                Bitmap bitmap1 = ImageLoader.getInstance().loadImageSync(path);
                if (bitmap1 != null) {
                    Resources res = getResources();
                    StickerItem item = new StickerItem(bitmap1, res);
                    stickerView.addObject(item);
                    item.setSticker(true);
                    item.setSelected(false);

                    // Takes the view centre minus half the bitmap size: a 1080 by 1500 view and a
                    // 200 by 100 sticker give 440 and 700.
                    int centerPos[] = {(stickerView.getWidth() / 2) - bitmap1.getWidth() / 2, (stickerView.getHeight() / 2) - bitmap1.getHeight() / 2};
                    stickerView.applyFilter(this, true, centerPos);
                }
            }
            stickerView.invalidate();
        }
    }

    /**
     * Decodes the file at full size; when decodeFile returns null, nothing is added. Each path
     * received is logged under the tag "sticker_debug".
     */
    private void addStickerFromFile(String path) {
        Log.e("sticker_debug", "stickerSelect " + path);
        Bitmap bitmap1 = BitmapFactory.decodeFile(path);
        if (bitmap1 != null) {
            Resources res = getResources();
            StickerItem item = new StickerItem(bitmap1, res);
            stickerView.addObject(item);
            item.setSelected(false);
            item.setSticker(true);

            int centerPos[] = {(stickerView.getWidth() / 2) - bitmap1.getWidth() / 2, (stickerView.getHeight() / 2) - bitmap1.getHeight() / 2};
            stickerView.applyFilter(this, true, centerPos);
            stickerView.invalidate();
        }
    }

    /**
     * Scales a rectangle from frame-bitmap pixels into view coordinates, and stickerView must hold
     * a bitmap. The drawn area is the panel minus imageRect.left on each side and imageRect.top
     * above and below, with a separate scale per axis. For example, a 1080 by 1500 panel, left 40,
     * top 60 and a 500 by 690 bitmap give 1000 by 1380 and scale 2.0, so left 100 maps to 240.
     */
    public RectF mapRectToView(Point size, RectF rec) {
        RectF result = new RectF();
        Bitmap bitmap = stickerView.getBitmap();

        float panelWidth = size.x;
        float panelHeight = size.y;

        int bmpHeight = bitmap.getHeight();
        int bmpWidth = bitmap.getWidth();


        // Truncated to int before the division, so the scale uses whole pixels of drawn area.
        int height = (int) (panelHeight - (stickerView.imageRect.top * 2));
        int width = (int) (panelWidth - (stickerView.imageRect.left * 2));

        float yScale = (height * 1.0f / bmpHeight * 1.0f);
        float xScale = (width * 1.0f / bmpWidth * 1.0f);

        float left = rec.left;
        float right = rec.right;
        float top = rec.top;
        float bottom = rec.bottom;

        // Left and top are offset by imageRect's left and top, and right and bottom by imageRect's
        // right and bottom.
        left = left * xScale;
        left += stickerView.imageRect.left;

        right = right * xScale;
        right += stickerView.imageRect.right;

        top = top * yScale;
        top += stickerView.imageRect.top;

        bottom = bottom * yScale;
        bottom += stickerView.imageRect.bottom;

        result.set(left, top, right, bottom);
        return result;
    }

    private Path getPathAt(int i) {
        return stickerView.findPathAt(i);
    }

    /**
     * Each press closes one layer. An open color picker closes first; otherwise the first shown of
     * the freehand, texture or border panel, checked in that order. Only when none is open does it
     * delete the cache folder with all Edit_ and CutPaste_ copies, show an interstitial if one is
     * ready, and finish.
     */
    @Override
    public void onBackPressed() {

        addTextButton.setImageResource(R.drawable.btn_addtext_normal);
        textureButton.setImageResource(R.drawable.btn_texture_normal);
        stickerButton.setImageResource(R.drawable.btn_stickers_normal);
        borderButton.setImageResource(R.drawable.btn_adjust_normal);


        if (colorPicker != null && colorPicker.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorContainer.setClickable(false);
            colorPicker.hide();
            return;
        }

        if (freehandPanel.isShown()) {
            stickerView.setFreHandDrawMode(false);
            freehandPanel.setVisibility(View.GONE);
            freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
        } else if (texturePanel.isShown()) {
            texturePanel.setVisibility(View.GONE);
        } else if (borderPanel.isShown()) {
            borderPanel.setVisibility(View.GONE);
        }
        else {
            File file=new File(CollageLayouts.cacheDir);
            deleteRecursively(file);
            if (AdManager.hasInterstitial(getApplication())) {
                AdManager.showInterstitial();
            }
            finish();
        }
    }


    /**
     * Closes the tool panels and resets the icons. It then renders and saves the collage when
     * stickerView holds at least one object; an empty view only shows a toast.
     */
    private void saveCollage() {

        freehandPanel.setVisibility(View.GONE);
        texturePanel.setVisibility(View.GONE);

        addTextButton.setImageResource(R.drawable.btn_addtext_normal);
        freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
        textureButton.setImageResource(R.drawable.btn_texture_normal);
        stickerButton.setImageResource(R.drawable.btn_stickers_normal);
        borderButton.setImageResource(R.drawable.btn_adjust_normal);

        List<?> stickers = stickerView.getImages();
        if (stickers.size() > 0) {
            stickerView.setFreHandDrawMode(false);
            // hideButtons is true only during the synchronous draw inside captureCollage, so the
            // add-photo buttons stay out of the saved image but come back on screen.
            stickerView.hideButtons = true;
            Bitmap createdBitmap = captureCollage();
            stickerView.hideButtons = false;
            try {
                saveBitmap(createdBitmap);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, getString(R.string.disk_space), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the whole view into an ARGB_8888 bitmap, then crops it to stickerView's clip rect. If
     * the crop throws, for example because the rect reaches past the bitmap, the uncropped render
     * is returned.
     */
    private Bitmap captureCollage() {

        Bitmap createdBitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createdBitmap);
        stickerView.draw(canvas);
        try{
            Rect rec = stickerView.getClipRect();
            createdBitmap = Bitmap.createBitmap(createdBitmap, rec.left, rec.top, rec.width(), rec.height());
        }catch (Exception e){
            e.printStackTrace();
        }

        return createdBitmap;
    }

    /**
     * Builds the option dialog for a tapped object. Photos, meaning any StickerItem not marked as
     * a sticker, get edit at index 0, delete at 1 and cut-paste at 2, labelled from Options2 in
     * free-flow mode and from Options in grid mode. Everything else gets Options1, whose index 0
     * deletes. A null item shows nothing.
     */
    @Override
    public void onObjectTap(final Object item, final TouchState state, int id) {
        if (item != null) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StickerActivityPath.this);
            builder.setTitle(getString(R.string.option));

            if (item instanceof StickerItem && !((StickerItem) item).isSticker()) {
                final Path path = ((StickerItem) item).getClipPath();

                String options[] = null;
                if (!hasFrame) {
                    options = getResources().getStringArray(R.array.Options2);
                } else {
                    options = getResources().getStringArray(R.array.Options);
                }

                builder.setItems(options,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // tapState and selectedObject are kept for the request 200
                                    // handler, which runs after EffectsActivity returns.
                                    tapState = state;
                                    selectedObject = item;
                                    File f = new File(((StickerItem) selectedObject).getImagePath());
                                    // A photo inside an existing Edit_ or CutPaste_ folder that
                                    // holds files was edited before. In that case the user is
                                    // asked whether to edit the current result or the kept
                                    // original.
                                    if ((f.getParent().contains("Edit_") || f.getParent().contains("CutPaste_")) && f.getParentFile().exists()) {
                                        if (f.getParentFile().list().length > 0) {
                                            showEditOptions();
                                        } else {
                                            String inputPathPhoto = ((StickerItem) item).getImagePath();
                                            openEffects(inputPathPhoto);
                                        }
                                    } else {
                                        // A new folder cacheDir/Edit_<millis> with <millis>.png
                                        // inside it becomes the effect's output path.
                                        File fe = new File(CollageLayouts.cacheDir + File.separator + "Edit_" + System.currentTimeMillis()
                                                + File.separator + System.currentTimeMillis() + ".png");
                                        File fg = new File(((StickerItem) selectedObject).getImagePath());
                                        savePath = fe.getAbsolutePath();
                                        // When the photo came from an earlier edit folder holding
                                        // more than one file, its image_original is copied into
                                        // the new folder, so a later edit can still start from the
                                        // original. mkdir creates only the Edit_ folder, which
                                        // works because onCreate made cacheDir.
                                        if (f.getParent().contains("Edit_") || f.getParent().contains("CutPaste_")) {
                                            if (f.getParentFile().exists() && fg.getParentFile().list().length > 1) {
                                                File orginalfile = findOriginalImage(((StickerItem) selectedObject).getImagePath());
                                                if (orginalfile != null) {
                                                    File parentFolder = fe.getParentFile();
                                                    if (!parentFolder.exists()) {
                                                        parentFolder.mkdir();
                                                        copyFile(orginalfile, new File(fe.getParentFile() + File.separator + "image_original.png"));
                                                    } else {
                                                        copyFile(orginalfile, new File(fe.getParentFile() + File.separator + "image_original.png"));
                                                    }
                                                }
                                            }
                                        }
                                        String inputPathPhoto = ((StickerItem) item).getImagePath();
                                        openEffects(inputPathPhoto);
                                    }
                                } else if (which == 1) {
                                    stickerView.removeObject(item);
                                    // In grid mode, the emptied cell's add-photo button is shown
                                    // again.
                                    if (!freeFlowMode) {
                                        removeClickedSticker(path);
                                    }
                                    stickerView.invalidate();
                                } else if (which == 2) {
                                    selectedObject = item;
                                    File f = new File(((StickerItem) selectedObject).getImagePath());
                                    // Only an earlier CutPaste_ folder leads to the cut-paste
                                    // options. Otherwise a new CutPaste_<millis> folder is
                                    // prepared, and an image_original from an Edit_ folder is
                                    // carried over as in the edit branch.
                                    if (f.getParent().contains("CutPaste_") && f.getParentFile().exists()) {
                                        if (f.getParentFile().list().length > 0) {
                                            showCutPasteOptions();
                                        }
                                    } else {
                                        File fe = new File(CollageLayouts.cacheDir + File.separator + "CutPaste_" + System.currentTimeMillis()
                                                + File.separator + System.currentTimeMillis() + ".png");
                                        savePath = fe.getAbsolutePath();
                                        File fg = new File(((StickerItem) selectedObject).getImagePath());
                                        if (fg.getParent().contains("Edit_")) {
                                            if (fg.getParentFile().exists() && fg.getParentFile().list().length > 1) {
                                                File orginalfile = findOriginalImage(((StickerItem) selectedObject).getImagePath());
                                                if (orginalfile != null) {
                                                    File parentFolder = fe.getParentFile();
                                                    if (!parentFolder.exists()) {
                                                        parentFolder.mkdir();
                                                        copyFile(orginalfile, new File(fe.getParentFile() + File.separator + "image_original.png"));
                                                    } else {
                                                        copyFile(orginalfile, new File(fe.getParentFile() + File.separator + "image_original.png"));
                                                    }
                                                }
                                            }
                                        }
                                        openCutPaste(((StickerItem) item).getImagePath());
                                    }
                                }

                            }
                        });
            }
            else {
                builder.setItems(R.array.Options1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    stickerView.removeObject(item);
                                    stickerView.invalidate();
                                }
                            }
                        });
            }
            android.app.AlertDialog d = builder.create();
            d.show();
        }
    }

    /**
     * Offers two starting points for another edit. Index 0 edits the current image and writes over
     * it; any other index feeds in the image_original file from the same folder and writes the
     * result over the current image. Either way savePath is the current image path, so request 200
     * reloads from it.
     */
    private void showEditOptions() {


        android.app.AlertDialog.Builder editoptionBuilder = new android.app.AlertDialog.Builder(StickerActivityPath.this);
        editoptionBuilder.setTitle(R.string.edit_option);
        editoptionBuilder.setItems(getResources().getStringArray(R.array.EditOptoin), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    String inputPathPhoto = ((StickerItem) selectedObject).getImagePath();
                    savePath = inputPathPhoto;
                    openEffects(inputPathPhoto);
                } else {
                    String inputPathPhoto = ((StickerItem) selectedObject).getImagePath();
                    File f = new File(inputPathPhoto);
                    File originalImage = new File(f.getParent());
                    String name = "";
                    if (originalImage.exists()) {
                        String listFile[] = originalImage.list();
                        if (listFile.length > 0) {
                            for (String listFile1 : listFile) {
                                if (listFile1.contains("image_original")) {
                                    name = listFile1;
                                    break;
                                }
                            }
                        }
                    }
                    StickerActivityPath.this.savePath = inputPathPhoto;
                    openEffects(originalImage.getAbsolutePath() + File.separator + name);
                }
            }
        });

        editoptionBuilder.show();

    }

    /**
     * Starts EffectsActivity for request 200, passing the free-flow flag, the input image and
     * savePath as read at this moment, so callers must set savePath first.
     */
    private void openEffects(String path) {

        Intent in = new Intent();
        in.putExtra("isFreeFlow", freeFlowMode);
        in.putExtra("inputpath", path);
        in.putExtra("savepath", savePath);
        in.setClass(this, EffectsActivity.class);
        startActivityForResult(in, 200);

    }

    /**
     * The result comes back as request 10, which puts savePath into the selected object.
     */
    private void openCutPaste(String path) {

        Intent in = new Intent();
        in.putExtra("inputpath", path);
        in.putExtra("savepath", savePath);
        in.setClass(this, CutPasteLibActivity.class);
        startActivityForResult(in, 10);

    }


    /**
     * Returns the first file in the image's folder whose name contains "image_original", or null
     * when the folder is missing or holds no such file. File.listFiles gives no ordering, so when
     * several files match, which one is returned is not fixed.
     */
    private File findOriginalImage(String path) {
        File f = new File(path);
        if (f.getParentFile().exists()) {
            File listFile[] = new File(path).getParentFile().listFiles();
            for (File listFile1 : listFile) {
                if (listFile1.getName().contains("image_original")) {
                    return listFile1.getAbsoluteFile();
                }
            }
        }
        return null;
    }

    /**
     * Copies only when the source exists. Both files are closed in every case; an I/O error is
     * printed, and can leave the destination absent or partly written.
     */
    private void copyFile(File sourceFile, File destFile) {

        if (sourceFile.exists()) {
            try (FileChannel source = new FileInputStream(sourceFile).getChannel();
                 FileChannel destination = new FileOutputStream(destFile).getChannel()) {

                if (source != null) {
                    destination.transferFrom(source, 0, source.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hit-tests the removed photo's clip path against each button position and shows the first
     * button found inside it, which puts the add-photo button back into the emptied cell. When no
     * position lies inside, no button is shown.
     */
    private void removeClickedSticker(Path path) {
        Region region = new Region();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        for (int i = 0; i < buttonPositions.size(); i++) {
            if (region.contains((int) buttonPositions.get(i).x, (int) buttonPositions.get(i).y)) {
                stickerView.showButton(i);
                break;
            }
        }
    }

    /**
     * Works like showEditOptions, but for cut-paste. Index 0 cuts from the current image and
     * writes over it; any other index cuts from the folder's image_original and writes over the
     * current image. The result comes back as request 10.
     */
    private void showCutPasteOptions() {

        android.app.AlertDialog.Builder cutpasteOptionDialog = new android.app.AlertDialog.Builder(StickerActivityPath.this);
        cutpasteOptionDialog.setTitle(getString(R.string.cut_option));
        cutpasteOptionDialog.setItems(getResources().getStringArray(R.array.CutpasteEdited), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    savePath = ((StickerItem) selectedObject).getImagePath();
                    openCutPaste(savePath);
                } else {
                    String inputPath = ((StickerItem) selectedObject).getImagePath();
                    File f = new File(inputPath);
                    File originalImage = new File(f.getParent());
                    String name = "";
                    if (originalImage.exists()) {
                        String listFile[] = originalImage.list();
                        if (listFile.length > 0) {
                            for (String listFile1 : listFile) {
                                if (listFile1.contains("image_original")) {
                                    name = listFile1;
                                    break;
                                }
                            }
                        }
                    }
                    savePath = inputPath;
                    openCutPaste(originalImage.getAbsolutePath() + File.separator + name);
                }
            }
        });

        cutpasteOptionDialog.show();
    }


    /**
     * Deletes children before their folder, depth first, because File.delete fails on a non-empty
     * directory. A plain file is deleted directly.
     */
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }


    //Color Picker

    public void showColorPicker() {
        if (colorPicker == null || !colorPicker.isShowing())
        colorPicker = new ColorPickerPopup(this,
                ColorPreferences.getColor(this), true, new ColorPickerPopup.OnColorPickedListener() {

            @Override
            public void onColorPicked(ColorPickerPopup dialog,
                                 int color) {
                // The picked color is saved, so onCreate's default pen and the next popup start
                // from it.
                ColorPreferences.saveColor(StickerActivityPath.this, color);
                colorContainer.setClickable(false);

            }

            @Override
            public void onCancel(ColorPickerPopup dialog) {
                colorContainer.setClickable(false);

            }
        }, this, brushSettings);

        if (colorPicker.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorPicker.hide();
        } else {
            colorPickerView = colorPicker.getView();
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.addView(colorPickerView);
            colorPicker.show();
            colorContainer.setClickable(true);

        }
    }

    /**
     * Called when the popup changes the brush. The view draws with the new brush at once, and its
     * settings are copied into a fresh brushSettings so the next popup opens with them. A non-null
     * argument that is not a Brush throws ClassCastException at the cast.
     */
    @Override
    public void onBrushChanged(Object brush) {

        if (brush != null) {
            stickerView.setDrawingObject(brush);
            Brush brush2 = (Brush) brush;
            int alpha = brush2.getAlpha();
            int color = brush2.getColor();
            int size = (int) brush2.getSize();
            int brushStyle = brush2.getStyle();
            int color2 = brush2.getSecondaryColor();
            brushSettings = new BrushSettings();
            brushSettings.setAlpha(alpha);
            brushSettings.setColor(color);
            brushSettings.setSize(size);
            brushSettings.setStyle(brushStyle);
            brushSettings.setSecondaryColor(color2);
        }
    }

    /**
     * Sets GONE on every view of the subtree, children first, and not only on the root. The
     * texture panel uses this so its thumbnails vanish as the slide-out animation starts.
     */
    private void hideViewTree(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                hideViewTree(vg.getChildAt(i));
            }
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Sets VISIBLE on every view of the subtree, which undoes hideViewTree before the texture
     * panel slides in.
     */
    private void showViewTree(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                showViewTree(vg.getChildAt(i));
            }
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the gallery picks in selectedPaths as free-flow photos. The shared progressDialog shows
     * on the UI thread before decoding, each image is decoded toward 300 by 300 in the background,
     * and the result code decides what happens afterwards.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadSelectedImages(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);
        }

        protected Integer loadSelectedImages(Void... params) {
            int result = 1;
            if (selectedPaths != null) {
                result = 1;
                // Switches the screen to free-flow mode, so later edit decodes and texture sizing
                // use the free-flow sizes.
                freeFlowMode = true;

                try {
                    Resources res = getResources();
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        Bitmap image = null;
                        if (i < selectedPaths.size()) {
                            image = ImageUtils.decodeScaledBitmap(getBaseContext(), selectedPaths.get(i), 300, 300);
                        }
                        StickerItem item = new StickerItem(image, res);
                        item.setImagePath(selectedPaths.get(i));
                        item.setSelected(false);
                        item.setFreeFlow(true);
                        stickerView.addObject(item);
                        stickerView.applyClip(getBaseContext(), null, null);
                    }
                } catch (Exception e) {
                    // Any exception stops the loop and returns 0; the photos already added stay,
                    // and onLoadFinished shows a toast and closes the screen. A null selectedPaths
                    // returns 1 with nothing added.
                    result = 0;
                    Log.v("ERROR", e.toString());
                }
            }
            return result;

        }

        protected void onLoadFinished(Integer result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(StickerActivityPath.this, getString(R.string.unable_create_collage), Toast.LENGTH_SHORT).show();
                StickerActivityPath.this.finish();
            } else {
                stickerView.invalidate();
            }
        }
    }

    /**
     * Builds the cell paths for the chosen template. onPreExecute empties the shared
     * PathRegistry.paths on the UI thread, and doInBackground loads the template and builds paths
     * for canvasSize. onPostExecute then places the buttons and re-fits the photos on the UI
     * thread.
     */
    class LayoutPathsTask extends AsyncTask<Void, Void, Void> {
        private LoadingDialog dialogHelper;

        @Override
        protected void onPreExecute() {
            PathRegistry.paths.clear();
            if (dialogHelper == null) {
                dialogHelper = new LoadingDialog(StickerActivityPath.this);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (shapeType == 103){
                // The raw template id is turned into a resource name and looked up again as a
                // drawable identifier in this package. TemplateImageHelper.loadTemplate loads it
                // before CollageLayouter builds the paths.
                String bitmapName = getResources().getResourceName(CollageLayouts.shapeRawIds[frameTemplateIndex]);
                int id = getResources().getIdentifier(bitmapName, "drawable", getPackageName());
                TemplateImageHelper.loadTemplate(StickerActivityPath.this, id);
                layoutHelper.buildPaths(canvasSize.x, canvasSize.y, 480.0F, 600.0F);
            }else {
                String bitmapName = getResources().getResourceName(CollageLayouts.irregularShapeRawIds[frameTemplateIndex]);
                int id = getResources().getIdentifier(bitmapName, "drawable", getPackageName());
                TemplateImageHelper.loadTemplate(StickerActivityPath.this, id);
                layoutHelper.buildPaths(canvasSize.x, canvasSize.y, 480.0F, 600.0F);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            initPathsAndButtons();
            if (dialogHelper != null) {
                dialogHelper.dismiss();
                dialogHelper = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Dispatches toolbar and freehand-panel clicks by view id. Each tool button closes the other
     * panels, turns freehand drawing off and resets the other icons before it shows its own state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewAddText: {

                freehandPanel.setVisibility(View.GONE);
                texturePanel.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);

                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                // The text icon is marked selected while TextArtLibActivity is open; a cancel
                // result resets it in onActivityResult.
                addTextButton.setImageResource(R.drawable.btn_addtext_selected);
                freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);

                // TextArtLibActivity receives the app's icons, colors and seek bar drawables, with
                // its toolbar, color and texture options turned off, plus the current texture id.
                // The text image comes back as request 149.
                Intent in = new Intent(StickerActivityPath.this, TextArtLibActivity.class);
                in.putExtra(TextArtConstants.TOOLBAR_OPTION, false);

                in.putExtra(TextArtConstants.BACK_ICON, R.drawable.ic_arrow_back);
                in.putExtra(TextArtConstants.DONE_ICON, R.drawable.selector_done_btn);
                in.putExtra(TextArtConstants.TOOLBAR_COLOR,
                        ContextCompat.getColor(StickerActivityPath.this, R.color.colorPrimary));
                in.putExtra(TextArtConstants.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                in.putExtra(TextArtConstants.SEEKBAR_THUMB, R.drawable.thumb_txtart);
                in.putExtra(TextArtConstants.SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                in.putExtra(TextArtConstants.INPUT_BACKGROUND, R.drawable.inputtextfield);
                in.putExtra(TextArtConstants.ACCENT_COLOR, ContextCompat.getColor(StickerActivityPath.this, R.color.colorAccent));
                in.putExtra(TextArtConstants.COLOR_OPTION, false);
                in.putExtra(TextArtConstants.TEXTURE_ID, textureResId);
                in.putExtra(TextArtConstants.TEXTURE_OPTION, false);
                startActivityForResult(in, textRequestCode);

                break;
            }
            case R.id.imageViewDrawFreehand: {
                texturePanel.setVisibility(View.GONE);
                // Toggles the freehand panel; opening it also shows the color picker.
                if (freehandPanel.isShown()) {
                    freehandPanel.setVisibility(View.GONE);
                    freehandPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));

                    addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                    freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                    textureButton.setImageResource(R.drawable.btn_texture_normal);
                    stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                } else {
                    showColorPicker();
                    freehandPanel.setVisibility(View.VISIBLE);
                    freehandPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));

                    addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                    freehandButton.setImageResource(R.drawable.btn_frehanddraw_selected);
                    textureButton.setImageResource(R.drawable.btn_texture_normal);
                    stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                }
                // setVisibility takes effect at once, so drawing mode follows the panel's new
                // state whichever branch ran.
                stickerView.setFreHandDrawMode(freehandPanel.getVisibility() == View.VISIBLE);
                break;
            }
            case R.id.image_view_edit: {
                stickerView.setFreHandDrawMode(false);
                freehandPanel.setVisibility(View.GONE);
                if (texturePanel.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
                    // The panel is set GONE only when the slide-out ends, so the animation stays
                    // visible; its thumbnails are hidden as it starts.
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hideViewTree(textureContainer);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            texturePanel.setVisibility(View.GONE);
                        }
                    });
                    texturePanel.startAnimation(anim);

                    addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                    freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                    textureButton.setImageResource(R.drawable.btn_texture_normal);
                    stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                } else {
                    texturePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
                    showViewTree(textureContainer);
                    texturePanel.setVisibility(View.VISIBLE);
                    addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                    freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                    textureButton.setImageResource(R.drawable.btn_texture_selected);
                    stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                }
                borderButton.setImageResource(R.drawable.btn_adjust_normal);
                borderPanel.setVisibility(View.GONE);
                break;
            }

            case R.id.imageViewSticker: {
                stickerView.setFreHandDrawMode(false);
                // clearAnimation stops any running slide of the texture panel, so the panel is
                // hidden at once.
                texturePanel.clearAnimation();

                texturePanel.setVisibility(View.GONE);
                freehandPanel.setVisibility(View.GONE);
                borderPanel.setVisibility(View.GONE);

                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                borderButton.setImageResource(R.drawable.btn_adjust_normal);

                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_selected);


                // StickerCategoryActivity gets the icons for its back and done buttons and its top
                // bar; picks return as request 130.
                Intent i=new Intent(this,StickerCategoryActivity.class);
                i.putExtra("back_button",R.drawable.ic_arrow_back);
                i.putExtra("done_button",R.drawable.selector_done_btn);
                i.putExtra("top_bar",R.drawable.bg_searchbar);
                startActivityForResult(i,stickerRequestCode);

                break;
            }
            case R.id.imageViewborder: {
                freehandPanel.setVisibility(View.GONE);
                texturePanel.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                borderButton.setImageResource(R.drawable.btn_adjust_selected);

                // Toggles the border panel, which holds the padding and zoom bars. Closing waits
                // for the animation to end before setting GONE.
                if (borderPanel.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_top_to_bottom_anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            borderPanel.setVisibility(View.GONE);
                        }
                    });
                    borderPanel.startAnimation(anim);

                    freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                    textureButton.setImageResource(R.drawable.btn_texture_normal);
                    stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                    borderButton.setImageResource(R.drawable.btn_adjust_normal);
                } else {
                    freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                    textureButton.setImageResource(R.drawable.btn_texture_normal);
                    stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                    borderButton.setImageResource(R.drawable.btn_adjust_selected);
                    borderPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));
                    borderPanel.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.imageView3DOption: {
                // Flips the view's 3D flag and the icon. Photos placed afterwards copy the flag in
                // placeImageInGrid and placeImageInPath.
                if (stickerView.is3DEnabled()) {
                    stickerView.set3DEnabled(false);
                    option3dButton.setImageResource(R.drawable.btn_3d_normal);
                } else {
                    stickerView.set3DEnabled(true);
                    option3dButton.setImageResource(R.drawable.btn_3d_selected);
                }
                break;
            }
            // Brush size, undo and redo all force freehand drawing on before they act.
            case R.id.imageViewBrushSize: {
                stickerView.setFreHandDrawMode(true);
                showColorPicker();
                break;
            }
            case R.id.imageViewUndoClick: {
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                break;
            }
            case R.id.imageViewRedoClick: {
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                break;
            }
            // Done leaves freehand drawing, hides its panel and shows the top bar again.
            case R.id.imageViewDoneClick: {
                stickerView.setFreHandDrawMode(false);
                if (freehandPanel.isShown()) {
                    topBar.setVisibility(View.VISIBLE);
                    freehandPanel.setVisibility(View.GONE);
                }

                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                break;
            }
        }

    }
}
