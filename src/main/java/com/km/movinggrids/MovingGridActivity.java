/*
 * Builds an editable photo collage from the image paths passed in the starting intent. Once the
 * canvas view has been measured, the images are placed on a square grid template. The user then
 * edits the collage through bottom-bar panels that open and close one another: grid change,
 * texture, padding and corner adjustment, freehand drawing and a 3D toggle. Tapping a photo opens
 * a filter strip whose effects run on a background task. Text and stickers come back from separate
 * activities and are added as overlays. selectedItem decides whether the seekbars, filters and
 * replaced images act on one photo or on the whole collage, and saving renders the view and crops
 * it to the frame.
 */
package com.km.movinggrids;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.drawonphotolib.ColorPickerPopup;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.FreehandBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangedListener;
import com.km.drawonphotolib.settings.PaintSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.movinggrids.filter.EffectCatalog;
import com.km.movinggrids.filter.FilterImageLoader;
import com.km.movinggrids.filter.HomeFeatureLayout;
import com.km.movinggrids.selector.ImageGridBuilder;
import com.km.movinggrids.selector.OnIndexSelectedListener;
import com.km.movinggrids.selector.TemplateLoader;
import com.km.movinggrids.template.LayoutDrawables;
import com.km.movinggrids.template.LayoutTemplate;
import com.km.movinggrids.view.BitmapStickerItem;
import com.km.movinggrids.view.ControlPoint;
import com.km.movinggrids.view.Sticker;
import com.km.movinggrids.view.StickerView;
import com.km.movinggrids.view.TouchController;
import com.km.photobox.R;
import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.utils.ColorPreferences;
import com.km.photobox.utils.ImageUtils;
import com.km.photobox.utils.SaveImageTask;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MovingGridActivity extends AppCompatActivity implements View.OnClickListener,
		OnBrushChangedListener, OnIndexSelectedListener,
		HomeFeatureLayout.OnItemLockedListener, StickerView.StickerListener {
	/**
	 * Last brush reported by the brush-style picker; onBrushChanged copies its values into
	 * paintSettings.
	 */
	private Brush brushSettings;

	private ColorPickerPopup colorPopup;
	private RelativeLayout colorContainer;
	/**
	 * Built in onBrushChanged and handed to each new ColorPickerPopup, so the popup opens with the
	 * current brush values; it stays null until a brush is reported.
	 */
	private PaintSettings paintSettings;
	private LinearLayout adjustMenuHolder;

	private ImageView  changeGridIcon, threeDIcon, textureIcon, stickerIcon, adjustIcon, drawFreehandIcon,addTextIcon;
    View freehandBar;

    private View gridLayoutOption;
	private LinearLayout bottomBar;
	private HomeFeatureLayout featureLayout;
	/**
	 * imageFilter works at screen size for the result applied to a photo; thumbnailFilter works at
	 * 100 by 100 for the preview strip. showFilterPanel rebuilds both each time it opens.
	 */
	private FilterImageLoader imageFilter,thumbnailFilter;
	private Point screenSize;
	/**
	 * Copy of the tapped photo, decoded from its path at half the screen size; every filter starts
	 * from this bitmap, not from the sticker's current one.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Effect chosen in the filter strip; read by the background task in applyFilterInBackground.
	 */
	private EffectCatalog.Effect selectedFilter;
	private ProgressDialog progressDialog;
    private View filterView;
    private TemplateLoader gridLayoutFactory;
    /**
     * Paths from the "arrayImage" extra; their count selects the template category, e.g. three
     * paths load from "category3".
     */
    private List<String> imagePaths;
    private int imageCount;
    /**
     * Template index from the "index" extra; -1 means a random template and also leaves the corner
     * seekbar at its default.
     */
    private int initialIndex;
    private StickerView stickerView;

    private View colorPopupView;
    /**
     * Photo sticker the seekbars, filters and replaced images act on; null means seekbar changes
     * apply to the whole StickerView.
     */
    private Sticker selectedItem;

    private SeekBar paddingSeekBar, cornerSeekBar;

    /**
     * Path of a replacement image, read when a result arrives with request code 200.
     */
    private String tempImagePath;

    /**
     * Request codes for the text and sticker activities; onActivityResult routes results by these
     * values, which differ from the 200 used for image replacement.
     */
    private final int textRequestCode=214, stickerRequestCode=215;

    private View textureOptionView;
    private LinearLayout textureContainer;

    /**
     * Current texture resource, set at setup, by regridding and by the texture panel, and passed
     * to the text activity.
     */
    private int textureResId;

    /**
     * Chooses the image-replacement branch in onActivityResult: true decodes at 300 by 300, false
     * only redraws.
     */
    private boolean useDefaultSize=true;

	/**
	 * Wires the views and seekbars first, then reads the intent extras; building the grid waits
	 * for the first layout pass, because the canvas has no measured size until then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moving_grid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		stickerView = (StickerView) findViewById(R.id.filmstrip_view);
        initViews();
        
        gridLayoutFactory=new TemplateLoader();
        
        imagePaths = getIntent().getStringArrayListExtra("arrayImage");

        initialIndex = getIntent().getIntExtra("index", -1);

        imageCount = imagePaths.size();

        // Runs after onCreate has returned, so setupSeekBars has already assigned the seekbars
        // that setupGrid sets.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the grid is built a single time, not on every later layout
				// pass.
				stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int w = stickerView.getMeasuredWidth(), h = stickerView.getMeasuredHeight();
                setupGrid(w,h);

                // init brush tool
                FreehandBrush drawingBrush = new FreehandBrush();
                // The stored color gives both the brush color and its alpha, so a translucent
                // saved color draws translucent strokes.
                drawingBrush.setColor(ColorPreferences.getColor(MovingGridActivity.this));
                drawingBrush.setSize(15.0F);
                drawingBrush.setEraseSize(15.0F);
                drawingBrush.setStyle(BrushStyles.DEFAULT_BRUSH);
                drawingBrush.setAlpha(Color.alpha(ColorPreferences.getColor(MovingGridActivity.this)));
                stickerView.setDrawingObject(drawingBrush);
                stickerView.invalidate();
			}
		});

        setupStickerListeners();

        setupSeekBars();

        // An interstitial is shown on entry only when the ad manager reports one ready;
        // onBackPressed repeats this check on leaving.
        if (AdManager.hasInterstitial(getApplication()))
            AdManager.showInterstitial();
	}

    /**
     * Looks up the toolbar icons and panels, prepares the progress dialog, creates the effects and
     * cache folders when they are missing, and records the screen size used for filter and decode
     * sizes.
     */
    private void initViews(){
        threeDIcon = (ImageView) findViewById(R.id.imageView3DOption);
        threeDIcon.setImageResource(R.drawable.btn_3d_normal);
        // The freehand draw color starts from the "color_1" preference, white when it was never
        // set.
        stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color_1", Color.WHITE));

        adjustMenuHolder = (LinearLayout) findViewById(R.id.bottom_adjust_menu_holder);

        gridLayoutOption = findViewById(R.id.grid_layout_option);
        filterView=findViewById(R.id.view_filter);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Saving Image...");
        progressDialog.setCancelable(false);

        // mkdirs also creates any missing parent folders, so the deep paths work on a first run.
        File effectsFolder=new File(CollageLayouts.effectsDir);
        if(!effectsFolder.exists())
            effectsFolder.mkdirs();

        File cacheFolder=new File(CollageLayouts.cacheDir);
        if(!cacheFolder.exists())
            cacheFolder.mkdirs();

        addTextIcon=(ImageView)findViewById(R.id.imageViewAddText);
        drawFreehandIcon=(ImageView)findViewById(R.id.imageViewDrawFreehand);
        textureIcon =(ImageView)findViewById(R.id.image_view_edit);
        stickerIcon =(ImageView)findViewById(R.id.imageViewSticker);
        adjustIcon=(ImageView)findViewById(R.id.imageViewborder);
        changeGridIcon=(ImageView)findViewById(R.id.imageView_change_grid);

        textureOptionView=findViewById(R.id.teture_option);
        textureContainer=(LinearLayout)findViewById(R.id.containerTextures);
        // The texture choices are inflated before their panel is hidden, so opening the panel
        // later needs only a visibility change.
        populateTextureOptions();
        textureOptionView.setVisibility(View.GONE);

        textureIcon.setImageResource(R.drawable.btn_texture_normal);

        bottomBar=(LinearLayout)findViewById(R.id.layoutbottomBar);
        freehandBar =findViewById(R.id.layouttopBarFreeHand);

        // Screen size in pixels; later halved to size decodes and passed to the full-size filter
        // loader.
        screenSize=getScreenSize(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
    }

    /**
     * Loads a template for the image count, scales it into a square of side width, centres that
     * square vertically and fills it with the photos; a missing path list or an empty template
     * ends the activity.
     */
    private void setupGrid(float width, float height){
        if(imagePaths!=null&&imagePaths.size()>0){
            LayoutTemplate layoutTemplate;
            // A valid index picks that template from the category; -1 picks one at random.
            if(initialIndex!=-1) {
                layoutTemplate = gridLayoutFactory.loadTemplate(this, "rectangle", "category" + imagePaths.size(), initialIndex);
            }else {
                layoutTemplate = gridLayoutFactory.loadRandomTemplate(this, "rectangle", "category" + imagePaths.size());
            }
            if(layoutTemplate!=null&&layoutTemplate.blocks.size()>0){
                // Width is used for both sides, so the template fills a width-by-width square
                // shifted down by (height - width) / 2; e.g. a 1080 by 1500 view gives an offset
                // of 210.
                LayoutTemplate template=gridLayoutFactory.scaleTemplate(layoutTemplate, width, width, 0, (height-width)/2);
                // Clips drawing to the same square, e.g. from top 210 to bottom 1290 for a 1080 by
                // 1500 view, so nothing is drawn above or below the grid.
                stickerView.setFrameClipRect(new RectF(0,(height-width)/2,width,(height-width)/2+width));
                addImagesToSticker(imagePaths, template.blocks);
                // Each new collage starts with a random texture from CollageLayouts.textureIds.
                textureResId=pickRandomItem(CollageLayouts.textureIds);
                stickerView.setTexture(BitmapFactory.decodeResource(getResources(),textureResId));

                // Goes through the padding listener; selectedItem is still null here, so the value
                // becomes the view-wide block padding.
                paddingSeekBar.setProgress(10);
                // The corner radius of 20 is applied only when a template index was passed in; a
                // random template keeps the default.
                if(initialIndex!=-1)
                    cornerSeekBar.setProgress(20);
            }else
                finish();
        }else
            finish();
    }

    private void setupStickerListeners(){
        stickerView.setStickerListener(this);
    }

    /**
     * Sets up three seekbars: corner and padding act on the selected photo when there is one and
     * on the whole collage otherwise, and zoom always acts on the view.
     */
    private void setupSeekBars(){
        cornerSeekBar=(SeekBar)findViewById(R.id.seekbar_adjust_corner_round);

        cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A tapped photo gets its own radius; with nothing selected the view-wide radius
                // changes instead.
                if (selectedItem != null)
                    selectedItem.setCornerRadius(progress);
                else
                    stickerView.setCornerRadius(progress);
                stickerView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        paddingSeekBar=(SeekBar)findViewById(R.id.seekbar_adjust_padding);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the corner seekbar: per-photo padding when a photo is selected,
                // block padding for all otherwise.
                if(selectedItem!=null)
                    selectedItem.setPadding(progress);
                else
                    stickerView.setBlockPadding(progress);
                stickerView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar zoomSeekBar=(SeekBar)findViewById(R.id.seekbar_adjust_zoom);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a scale around 1: progress 50 gives 1.0, progress 0 gives 0.5,
                // progress 80 gives 1.3.
                stickerView.setScaleFactor(1+(float)(progress-50)/100);
                stickerView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Adds one tappable tile per texture resource to the texture panel and tags each tile with an
     * id from which the click handler recovers its index.
     */
    private void populateTextureOptions(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout;
        ImageView icon;
        for (int i = 0; i < CollageLayouts.textureIds.length; i++) {
            layout = (RelativeLayout) inflater.inflate(R.layout.grid_collage_layout_category, null);
            // The id is 1000 plus the array index, e.g. the third tile gets 1002.
            layout.setId(1000+i);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracting 1000 returns the array index, so tile 1002 selects
                    // textureIds[2].
                    textureResId = CollageLayouts.textureIds[v.getId()-1000];
                    Bitmap textureBitmap=BitmapFactory.decodeResource(getResources(), textureResId);
                    stickerView.setTexture(textureBitmap);
                    stickerView.invalidate();
                }
            });
            icon = (ImageView) layout.findViewById(R.id.imageViewCategoryIcon);
            icon.setBackgroundResource(CollageLayouts.textureIds[i]);
            textureContainer.addView(layout);
        }
    }

    /**
     * Returns the display size in pixels through Display.getSize when the platform has it.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

	/**
	 * Pairs the i-th path with the i-th template block; the loop stops at the shorter list, so
	 * extra paths or blocks are left out.
	 */
	private void addImagesToSticker(List<String> paths, List<List<ControlPoint>> blocks){
		for(int i=0;i<paths.size()&&i<blocks.size();i++){
			// Each photo is decoded with 500 and 500 as the size arguments, not at full
			// resolution.
			Sticker sticker=new Sticker(ImageUtils.decodeScaledBitmap(this, paths.get(i), 500, 500), getResources());
			sticker.setControlPoints(getResources(), blocks.get(i), 1000, 1000);
            sticker.setImagePath(imagePaths.get(i));
            stickerView.addSticker(sticker);
            // Fits the newly added sticker around its cell's centre; this must follow addSticker,
            // since it works on the last sticker added.
            stickerView.fitLastSticker(this, sticker.getCellCenterX(), sticker.getCellCenterY());
		}
		stickerView.invalidate();
	}
    
    /**
     * Returns one element chosen uniformly at random; an empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static int pickRandomItem (int[] array) {
    	return array[new Random().nextInt(array.length)];
    }

    @Override
    /**
     * inflate menu
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_activity, menu);
        return true;
    }

    /**
     * Save renders and stores the collage; the toolbar home arrow takes the same path as the back
     * button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id== R.id.action_save){
            saveImage();
        }else if(id==android.R.id.home){
            onBackPressed();
        }
        // False is returned after either action, so the menu event still goes on to the default
        // handling.
        return false;
    }

    /**
     * Rebuilds every image sticker on a new layout with the same image count. Each new sticker
     * copies the old one's bitmap, transform, path, padding and corner radius, so user
     * edits survive the change.
     */
    private void regridImages(int index, float w, float h){
        // The old selection is cleared because the stickers it could point to are replaced below.
        selectedItem=null;

        // The old stickers are collected before clearImages so that their bitmaps, transforms and
        // settings can be copied.
        List<Sticker> imageStickers=stickerView.getImages();

        if(imageStickers!=null&&imageStickers.size()>0) {

            LayoutTemplate layoutTemplate = gridLayoutFactory.loadTemplate(this, "rectangle", "category" + imageStickers.size(), index);

            if (layoutTemplate != null && layoutTemplate.blocks.size() > 0) {
                LayoutTemplate template = gridLayoutFactory.scaleTemplate(layoutTemplate, w, w, 0, (h - w) / 2);
                // Removes only the photo stickers; the texture and the clip rectangle are set
                // again after the loop.
                stickerView.clearImages();


                Sticker sticker;
                // Stops at the smaller of the sticker count and the block count, so stickers
                // beyond the new template's blocks are dropped.
                for (int i = 0; (i < imageStickers.size()) && (i < template.blocks.size()); i++) {
                    sticker = new Sticker(imageStickers.get(i).getBitmap(), getResources());
                    sticker.setTransform(imageStickers.get(i).getTransform());
                    sticker.setControlPoints(getResources(), template.blocks.get(i), 1000, 1000);
                    sticker.setImagePath(imageStickers.get(i).getImagePath());
                    sticker.setPadding(imageStickers.get(i).getPadding());
                    sticker.setCornerRadius(imageStickers.get(i).getCornerRadius());
                    stickerView.addSticker(sticker);
                    stickerView.fitLastSticker(this, sticker.getCellCenterX(), sticker.getCellCenterY());
                }
                stickerView.setFrameClipRect(new RectF(0, (h - w) / 2, w, (h - w) / 2 + w));

                textureResId = pickRandomItem(CollageLayouts.textureIds);
                stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureResId));
                
                // The seekbars are set from the view's current values, so their listeners apply
                // the view-wide padding and radius to the rebuilt grid.
                paddingSeekBar.setProgress(stickerView.getBlockPadding());
                
                // The radius is read once and written back to the view after the seekbar is set,
                // so the view ends with that value whatever the listener does.
                int cornerRadius=stickerView.getCornerRadius();
                cornerSeekBar.setProgress(cornerRadius);
                stickerView.setCornerRadius(cornerRadius);
            } else
                finish();
        }
        stickerView.invalidate();
    }

	/**
	 * Selects the sticker under the finger: deselectAll clears any earlier highlight, so at most
	 * one photo is marked at a time.
	 */
	@Override
	public void onStickerDown(Object object, TouchController.PointerState pointerState) {
		stickerView.deselectAll();

        if(object instanceof Sticker) {
            this.selectedItem = (Sticker) object;
        }else
            this.selectedItem=null;
		
		// A photo touch loads its own radius into the corner seekbar; any other touch shows the
		// view-wide radius, leaves resize mode and closes the filter panel.
		if(selectedItem!=null){
			((Sticker)object).setSelected(true);
			cornerSeekBar.setProgress((int)selectedItem.getCornerRadius());
		}else{
			cornerSeekBar.setProgress(stickerView.getCornerRadius());
            stickerView.setResizeMode(false);
			filterView.setVisibility(View.GONE);
		}
		stickerView.invalidate();
	}

	/**
	 * Touch release opens the filter panel for a photo, or a choice dialog for any other non-null
	 * object such as a text or sticker overlay; null does nothing.
	 */
	@Override
	public void onStickerUp(Object object, TouchController.PointerState pointerState) {
		if(object instanceof Sticker){
            this.selectedItem = (Sticker) object;

            cornerSeekBar.setProgress((int)selectedItem.getCornerRadius());

            // The filter source is decoded again from the photo's path at half the screen size, so
            // effects start from the original image and do not stack.
            sourceBitmap=ImageUtils.decodeScaledBitmap(this.getBaseContext(), selectedItem.getImagePath(), screenSize.x/2, screenSize.y/2);
            showFilterPanel();
		}else if(object!=null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose your option");
            builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Choice 0 removes the overlay; any other choice only closes the dialog.
                    if (which == 0) {
                        stickerView.removeOverlay(object);
                        stickerView.invalidate();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
		}
	}

    /**
     * Hides every other panel, shows the filter strip and resets both filter loaders for the photo
     * whose bitmap is in sourceBitmap.
     */
    private void showFilterPanel(){
        freehandBar.setVisibility(View.GONE);
        textureOptionView.setVisibility(View.GONE);
        gridLayoutOption.setVisibility(View.GONE);
        adjustMenuHolder.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
        adjustMenuHolder.setVisibility(View.GONE);

        featureLayout=(HomeFeatureLayout)findViewById(R.id.scrlView);
        featureLayout.setOnItemLockedListener(this);
        // The full-screen filter and the 100x100 thumbnail filter are rebuilt every time the panel
        // opens, so they always follow the current sticker. The old thumbnail loader's thread ends.
        if(thumbnailFilter!=null)
            thumbnailFilter.stop();
        imageFilter=new FilterImageLoader(getApplicationContext(), 0, screenSize.x, screenSize.y);
        thumbnailFilter=new FilterImageLoader(getApplicationContext(), 0, 100, 100);
        loadFilterThumbnails();
    }

	
	/**
	 * Depends on sourceBitmap already holding the tapped photo; the full-size loader gets it
	 * directly, and the thumbnail loader gets a 100 by 100 crop.
	 */
	private void loadFilterThumbnails(){
        imageFilter.setSource(sourceBitmap);
        // The cache is cleared so previews from the last photo are not reused for this one.
        thumbnailFilter.clearCache();
        ArrayList<String> effectNames=new ArrayList<>();
        Collections.addAll(effectNames, EffectCatalog.effectNames);
        // extractThumbnail scales and centre-crops to 100 by 100, matching the size of the
        // thumbnail loader.
        Bitmap thumbnailBitmap= ThumbnailUtils.extractThumbnail(sourceBitmap, 100, 100);
        thumbnailFilter.setSource(thumbnailBitmap);

        decodeTextureResource(R.drawable.ic_transparent, false);
		// The strip is filled from the effect names and EffectCatalog.effects, the same array
		// onItemLocked indexes into.
		featureLayout.populateFeatures(getApplicationContext(),  thumbnailFilter, thumbnailBitmap, effectNames, screenSize, EffectCatalog.effects);
	}

    /**
     * Decodes a resource in RGB_565, which has no alpha channel and uses two bytes per pixel; any
     * exception returns null.
     */
    private Bitmap decodeTextureResource(int resId, boolean scaled){
        Bitmap bitmap=null;
        try {
            final BitmapFactory.Options options=new BitmapFactory.Options();
            options.inDither=true;
            options.inPreferredConfig=Bitmap.Config.RGB_565;
            options.inScaled=scaled;
            bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        }catch (Exception e){
        }
        return bitmap;
    }

    /**
	 * should handle save button click on toolbar
	 */
	private void saveImage(){
        // Panels are closed and icons reset first, so the screen is in its plain state while the
        // collage is rendered.
        freehandBar.setVisibility(View.GONE);
        textureOptionView.setVisibility(View.GONE);
        gridLayoutOption.setVisibility(View.GONE);
        adjustMenuHolder.setVisibility(View.GONE);

        addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
        drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
        textureIcon.setImageResource(R.drawable.btn_texture_normal);
        stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
        adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
        changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
        threeDIcon.setImageResource(R.drawable.btn_3d_normal);
        // Saving needs at least one photo sticker; without one only a toast is shown.
        if(stickerView.getImages().size()>0){
            stickerView.setFreHandDrawMode(false);
            // The clip and the cleared selection hold only while the bitmap is rendered, so the
            // saved image has no selection marks or drawing outside the frame; clipping is
            // switched off again afterwards.
            stickerView.clipEnabled=true;
            stickerView.deselectAll();
            Bitmap canvasBitmap=renderCanvasBitmap();
            stickerView.clipEnabled=false;

            try{
                saveBitmap(canvasBitmap);
            } catch(FileNotFoundException e){
                Toast.makeText(this, getString(R.string.disk_space), Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
        }
	}

    /**
     * A new popup is built unless one is showing, which the call closes. Its pick and cancel
     * callbacks use colorContainer, which is assigned in the show branch before the popup is shown.
     */
    public void showColorPopup() {
        // open color picker
        if (colorPopup == null || !colorPopup.isShowing())
        colorPopup = new ColorPickerPopup(this, ColorPreferences.getColor(this), true,
                new ColorPickerPopup.OnColorPickedListener() {

                    @Override
                    public void onCancel(ColorPickerPopup dialog) {
                        colorContainer.setClickable(false);
                    }

                    @Override
                    public void onColorPicked(
                            ColorPickerPopup dialog,
                            int color) {
                        ColorPreferences.saveColor(MovingGridActivity.this, color);
                        colorContainer.setClickable(false);
                    }
                }, this, paintSettings);
        // This check follows the constructor, so "showing" here means the popup that was already
        // open: the call closes it; otherwise it inserts the new popup's view into the
        // colorRelative container.
        if (colorPopup.isShowing()) {
            colorContainer.removeView(colorPopupView);
            colorContainer.setClickable(false);
            colorPopup.dismiss();

        } else {
            colorPopupView = colorPopup.getView();
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.addView(colorPopupView);
            colorPopup.show();
            colorContainer.setClickable(true);
        }
    }

	/**
	 * Draws the whole StickerView into a new ARGB_8888 bitmap the size of the view, then crops it
	 * to the view's clip rectangle.
	 */
	private Bitmap renderCanvasBitmap(){
		Bitmap backgroundBitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas blankCanvas = new Canvas(backgroundBitmap);
		stickerView.draw(blankCanvas);

        try{
            RectF clipRect=stickerView.getClipRect();
            // Crop values are cut to integers; e.g. a clip of 0, 210, 1080, 1290 gives a 1080 by
            // 1080 bitmap starting at y 210.
            backgroundBitmap=Bitmap.createBitmap(backgroundBitmap, (int)clipRect.left, (int)clipRect.top, (int)clipRect.width(), (int)clipRect.height());
        }catch (Exception e){
            e.printStackTrace();
        }

		return backgroundBitmap;
	}

    /**
     * Hands the bitmap to SaveImageTask, which runs asynchronously, so this method returns before
     * the image is written.
     */
    private void saveBitmap(Bitmap bitmap) throws FileNotFoundException{
        new SaveImageTask(this, bitmap, true).execute();
    }

    /**
     * Deletes children before their folder, since a folder must be empty before delete can remove
     * it.
     */
    void deleteRecursively(File yourFile) {
        if(yourFile.isDirectory())
            for(File innerFile: yourFile.listFiles())
                deleteRecursively(innerFile);
        yourFile.delete();
    }

	/**
	 * Bottom-bar and freehand-bar clicks; each panel button closes the others, resets all icons to
	 * normal and marks its own icon as selected when its panel opens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the grid-change panel; closing slides it down and hides it only when the
		// animation ends, so the slide stays visible.
		case R.id.imageView_change_grid:
                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);

                gridLayoutOption.clearAnimation();
                textureOptionView.setVisibility(View.GONE);
                freehandBar.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);
                if (gridLayoutOption.isShown()) {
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
                            gridLayoutOption.setVisibility(View.GONE);
                        }
                    });
                    gridLayoutOption.startAnimation(anim);
                    addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                    drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
                    textureIcon.setImageResource(R.drawable.btn_texture_normal);
                    stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                    adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
                    changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
                } else {
                    addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                    drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
                    textureIcon.setImageResource(R.drawable.btn_texture_normal);
                    stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                    adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
                    changeGridIcon.setImageResource(R.drawable.btn_change_grid_selected);

                    // The thumbnail row is rebuilt on each opening with the layouts for the
                    // current image count.
                    ImageGridBuilder.populateImageGrid(this, (LinearLayout) findViewById(R.id.linearLayout_grid_thumbnail)
                            , new OnIndexSelectedListener() {
                                @Override
                                public void onIndexSelected(int index) {
                                    // A picked layout regrids at the view's current size; this
                                    // anonymous listener is used here, not the activity's own
                                    // onIndexSelected.
                                    regridImages(index,stickerView.getWidth(),stickerView.getHeight());
                                }
                            }, LayoutDrawables.getDrawables(imageCount));

                    Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
                    gridLayoutOption.startAnimation(anim1);
                    gridLayoutOption.setVisibility(View.VISIBLE);
                }
                threeDIcon.setImageResource(R.drawable.btn_3d_normal);
			break;
        case R.id.imageViewAddText:
            filterView.setVisibility(View.GONE);
            freehandBar .setVisibility(View.GONE);
            textureOptionView.setVisibility(View.GONE);
            gridLayoutOption.setVisibility(View.GONE);
            adjustMenuHolder.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);

            addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
            drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
            textureIcon.setImageResource(R.drawable.btn_texture_normal);
            stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
            adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
            changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);



            // The earlier reset of every icon is followed by marking the text icon as selected
            // while the text activity is open.
            addTextIcon.setImageResource(R.drawable.btn_addtext_selected);
            drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
            textureIcon.setImageResource(R.drawable.btn_texture_normal);
            stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
            adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
            changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
            threeDIcon.setImageResource(R.drawable.btn_3d_normal);

            // Launches the text activity with this screen's icons, colors and backgrounds; ads and
            // the texture option are switched off, and the current texture id is passed along.
            Intent iTextArt=new Intent(this, TextArtLibActivity.class);
            iTextArt.putExtra(TextArtExtras.EXTRA_FULL_SCREEN, false);
            iTextArt.putExtra(TextArtExtras.EXTRA_BACK_ICON, R.drawable.ic_arrow_back);
            iTextArt.putExtra(TextArtExtras.EXTRA_DONE_ICON, R.drawable.selector_done_btn);
            iTextArt.putExtra(TextArtExtras.EXTRA_PRIMARY_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
            iTextArt.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
            iTextArt.putExtra(TextArtExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
            iTextArt.putExtra(TextArtExtras.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
            iTextArt.putExtra(TextArtExtras.EXTRA_INPUT_BACKGROUND, R.drawable.inputtextfield);
            iTextArt.putExtra(TextArtExtras.EXTRA_ACCENT_COLOR, ContextCompat.getColor(this, R.color.colorAccent));
            iTextArt.putExtra(TextArtExtras.EXTRA_ADS_ENABLED, false);
            iTextArt.putExtra(TextArtExtras.EXTRA_TEXTURE_RES, textureResId);
            iTextArt.putExtra(TextArtExtras.EXTRA_TEXTURE_ENABLED, false);

            // The result arrives in onActivityResult under textRequestCode.
            startActivityForResult(iTextArt, textRequestCode);
            break;

		case R.id.imageViewDrawFreehand:
            filterView.setVisibility(View.GONE);
            textureOptionView.setVisibility(View.GONE);
            // Toggles the freehand bar; opening it also opens the color popup.
            if (freehandBar.isShown()) {
                gridLayoutOption.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);
                freehandBar.setVisibility(View.GONE);
                Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
                freehandBar.startAnimation(anim1);

                addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureIcon.setImageResource(R.drawable.btn_texture_normal);
                stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
                changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
            }else {
                showColorPopup();
                gridLayoutOption.setVisibility(View.GONE);
                adjustMenuHolder.setVisibility(View.GONE);
                freehandBar.setVisibility(View.VISIBLE);
                Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
                freehandBar.startAnimation(anim1);
                addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_selected);
                textureIcon.setImageResource(R.drawable.btn_texture_normal);
                stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
                changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
            }
            threeDIcon.setImageResource(R.drawable.btn_3d_normal);
            // Draw mode follows the bar, so closing it gives touches back to the photos.
            stickerView.setFreHandDrawMode(freehandBar.getVisibility() == View.VISIBLE);
			break;

		case R.id.image_view_edit:
            filterView.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);
            freehandBar.setVisibility(View.GONE);
            gridLayoutOption.setVisibility(View.GONE);
            adjustMenuHolder.setVisibility(View.GONE);

            // Toggles the texture panel; on closing, the tiles are hidden as the animation starts
            // and the panel itself when it ends.
            if(textureOptionView.isShown()){
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_top_to_bottom_anim);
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
                        textureOptionView.setVisibility(View.GONE);
                    }
                });
                textureOptionView.startAnimation(anim);

                addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureIcon.setImageResource(R.drawable.btn_texture_normal);
                stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
                changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
            }else{
                // The tiles are made visible again, since closing the panel hid each of them.
                textureOptionView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));
                showViewTree(textureContainer);
                textureOptionView.setVisibility(View.VISIBLE);
                addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureIcon.setImageResource(R.drawable.btn_texture_selected);
                stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
                changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
            }
            threeDIcon.setImageResource(R.drawable.btn_3d_normal);
			break;

		// Closes every panel, marks the sticker icon as selected and opens the sticker picker.
		case R.id.imageViewSticker:
            filterView.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);

            textureOptionView.clearAnimation();
            textureOptionView.setVisibility(View.GONE);
            freehandBar.setVisibility(View.GONE);
            gridLayoutOption.setVisibility(View.GONE);
            adjustMenuHolder.setVisibility(View.GONE);

            threeDIcon.setImageResource(R.drawable.btn_3d_normal);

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

                }
            });

            addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
            drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
            textureIcon.setImageResource(R.drawable.btn_texture_normal);
            stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
            adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
            changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);

            addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
            drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
            textureIcon.setImageResource(R.drawable.btn_texture_normal);
            stickerIcon.setImageResource(R.drawable.btn_stickers_selected);
            adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
            changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);


            // Picked stickers come back under stickerRequestCode as a list of paths.
            Intent iSticker=new Intent(this, StickerCategoryActivity.class);
            iSticker.putExtra("back_button", R.drawable.ic_arrow_back);
            iSticker.putExtra("done_button", R.drawable.selector_done_btn);
            iSticker.putExtra("top_bar", R.drawable.bg_searchbar);

            startActivityForResult(iSticker, stickerRequestCode);
			break;
			
		// Toggles the padding and corner adjustment menu, with the same slide animations as the
		// other panels.
		case R.id.imageViewborder:
            filterView.setVisibility(View.GONE);
            freehandBar.setVisibility(View.GONE);
            textureOptionView.setVisibility(View.GONE);

            stickerView.setFreHandDrawMode(false);

            addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
            drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
            textureIcon.setImageResource(R.drawable.btn_texture_normal);
            stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
            adjustIcon.setImageResource(R.drawable.btn_adjust_selected);
            changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
            threeDIcon.setImageResource(R.drawable.btn_3d_normal);

			gridLayoutOption.setVisibility(View.GONE);
			if(adjustMenuHolder.isShown()){
                Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_top_to_bottom_anim);
                anim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adjustMenuHolder.setVisibility(View.GONE);
                    }
                });
                adjustMenuHolder.startAnimation(anim1);

                addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
                textureIcon.setImageResource(R.drawable.btn_texture_normal);
                stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
                changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
			}else{
                  addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
                  drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
                  textureIcon.setImageResource(R.drawable.btn_texture_normal);
                  stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
                  adjustIcon.setImageResource(R.drawable.btn_adjust_selected);
                  changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
				  Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim);
				  adjustMenuHolder.startAnimation(anim1);
				  adjustMenuHolder.setVisibility(View.VISIBLE);
			}
			break;

			// Flips the view's 3D state and shows the icon that matches it.
			case R.id.imageView3DOption:
            if(stickerView.isThreeDEnabled()){
                stickerView.set3DEnabled(false);
                threeDIcon.setImageResource(R.drawable.btn_3d_normal);
            }else{
                stickerView.set3DEnabled(true);
                threeDIcon.setImageResource(R.drawable.btn_3d_selected);
            }
			break;
        // Brush size, undo and redo all switch draw mode on first, so each acts on freehand
        // strokes.
        case R.id.imageViewBrushSize:
            stickerView.setFreHandDrawMode(true);
            showColorPopup();
            break;

		case R.id.imageViewUndoClick:
            stickerView.setFreHandDrawMode(true);
			stickerView.undo();
			break;
		case R.id.imageViewRedoClick:
            stickerView.setFreHandDrawMode(true);
			stickerView.redo();
			break;

		// Ends freehand editing: drawing stops, the bottom bar returns and every icon goes back to
		// normal.
		case R.id.imageViewDoneClick:
            filterView.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);
            if (freehandBar.isShown()) {
                bottomBar.setVisibility(View.VISIBLE);
                freehandBar.setVisibility(View.GONE);
            }
            addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
            drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
            textureIcon.setImageResource(R.drawable.btn_texture_normal);
            stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
            adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
            changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);


            break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result only resets the text and sticker icons, and marks this
		// activity's own result as cancelled.
		if (resultCode != Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_CANCELED);
			 addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
             stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
             return;
		}


        int w, h;

        switch (requestCode) {
		// Request code 200 replaces the selected photo with the image at tempImagePath.
		case 200:
            // With the default size both sides are 300; otherwise half the screen, which the next
            // branch only redraws.
            if(useDefaultSize){
                w=h=300;
            }else{
                w=screenSize.x/2;
                h=screenSize.y/2;
            }

            if(!useDefaultSize){
                stickerView.invalidate();
                tempImagePath = null;
                break;
            }

			// Only the sticker that equals selectedItem gets the new bitmap and path; with no
			// selection no sticker matches.
			Bitmap newBitmap = ImageUtils.decodeScaledBitmap(this, tempImagePath, w, h);
            List<Sticker> stickers = stickerView.getImages();
            for (Sticker sticker : stickers) {
                if (sticker.equals(selectedItem)) {
                    selectedItem.setBitmap(newBitmap);
                    selectedItem.setImagePath(tempImagePath);
                }
            }

            break;
        // The text activity returns the path of its rendered image in "textimgurl"; a missing
        // intent or path adds nothing.
        case textRequestCode:
            if (data != null) {
                String path = data.getStringExtra("textimgurl");

                if (path != null) {
                    addTextImage(path);
                }
                addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
            }
            break;
        // Each path in "StickerpathList" becomes a new overlay.
        case stickerRequestCode:
            addStickerImages(data.getStringArrayListExtra("StickerpathList"));
            break;
		}
	}


    @Override
    /**
     * should back to previous interface
     */
    public void onBackPressed() {
        addTextIcon.setImageResource(R.drawable.btn_addtext_normal);
        textureIcon.setImageResource(R.drawable.btn_texture_normal);
        stickerIcon.setImageResource(R.drawable.btn_stickers_normal);
        adjustIcon.setImageResource(R.drawable.btn_adjust_normal);
        // Each press closes one layer in this order: color popup, freehand bar, texture panel,
        // grid panel, adjust menu; only when none is open does it leave the screen.
        if (colorPopup != null && colorPopup.isShowing()) {
            colorContainer.removeView(colorPopupView);
            colorContainer.setClickable(false);
            colorPopup.dismiss();
        } else if (freehandBar.isShown()) {
            stickerView.setFreHandDrawMode(false);
            freehandBar.setVisibility(View.GONE);
            drawFreehandIcon.setImageResource(R.drawable.btn_frehanddraw_normal);
        } else if(textureOptionView.isShown()){
            textureOptionView.setVisibility(View.GONE);
        } else if (gridLayoutOption.isShown()) {
            gridLayoutOption.setVisibility(View.GONE);
            changeGridIcon.setImageResource(R.drawable.btn_change_grid_normal);
        } else if (adjustMenuHolder.isShown()) {
            adjustMenuHolder.setVisibility(View.GONE);
        }else{
            if (AdManager.hasInterstitial(getApplication()))
                AdManager.showInterstitial();
            // Before finishing, the cache folder is deleted with everything in it.
            deleteRecursively(new File(CollageLayouts.cacheDir));

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The thumbnail loader's thread would otherwise outlive the screen.
        if(thumbnailFilter!=null)
            thumbnailFilter.stop();
        super.onDestroy();
    }

    /**
     * Decodes the rendered text image from its file and adds it as an overlay centred in the view;
     * when the file does not decode, nothing is added.
     */
    private void addTextImage(String imagePath) {
        Bitmap bitmapImage = BitmapFactory.decodeFile(imagePath);

        if (bitmapImage != null) {
            BitmapStickerItem stickerItem = new BitmapStickerItem(
                    bitmapImage, getResources());
            stickerView.addOverlay(stickerItem);
            // The centre is the view's midpoint in whole pixels, e.g. 540, 750 for a 1080 by 1500
            // view.
            int center[] = {stickerView.getWidth() / 2,
                    stickerView.getHeight() / 2};

            stickerView.applyOverlayDimensions(this, true, center);
            stickerView.invalidate();
        }
    }

    /**
     * Loads each sticker path synchronously and adds every bitmap that decodes as a centred
     * overlay; the view is redrawn once after the loop.
     */
    private void addStickerImages(ArrayList<String> pathList) {
        if (pathList != null) {
            for (int i = 0; i < pathList.size(); i++) {

                Bitmap bitmapImage = ImageLoader.getInstance().loadImageSync(pathList.get(i));


                if (bitmapImage != null) {
                    BitmapStickerItem stickerItem = new BitmapStickerItem(
                            bitmapImage, getResources());
                    stickerView.addOverlay(stickerItem);
                    int center[] = {stickerView.getWidth() / 2,
                            stickerView.getHeight() / 2};

                    stickerView.applyOverlayDimensions(this, true, center);

                }
            }
            stickerView.invalidate();
        }
    }

    @Override
    public void onItemLocked(int index) {
        // The index from the filter strip selects the effect at the same position in
        // EffectCatalog.effects.
        selectedFilter=EffectCatalog.effects[index];
        applyFilterInBackground();
    }

    /**
     * should ApplyEffect To background
     */
    private void applyFilterInBackground() {
        // The progress dialog is shown on the main thread before the filter runs on a worker
        // thread, and it is closed with a redraw on the main thread afterwards.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                applyEffect();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                finishEffect(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("Applying Effect...");
                progressDialog.show();
            }

            // Filters sourceBitmap, not the sticker's current bitmap, so picking a second effect
            // replaces the first instead of adding to it.
            protected Void applyEffect(Void... params) {
                if (sourceBitmap != null) {
                    imageFilter.setSource(sourceBitmap);
                    if(selectedItem!=null)
                        selectedItem.setBitmap(imageFilter.applyFilter(selectedFilter, "0"));
                }
                return null;
            }

            // Closes the dialog and redraws, so the filtered bitmap appears only after the work
            // ends.
            protected void finishEffect(Void result) {
                progressDialog.dismiss();
                stickerView.invalidate();
            }

        }.execute();
    }

    /**
     * handle click on Filter Done Button
     *
     * @param view
     */
    public void onClickEffectDone(View view) {
        // Leaving the filter strip opens the adjust menu, so padding and corners can be set for
        // the same photo.
        adjustMenuHolder.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.GONE);
    }


	/**
	 * Installs the new brush on the canvas and copies its values into a fresh PaintSettings for
	 * the next color popup; a null brush changes nothing.
	 */
	@Override
	public void onBrushChanged(Object brush) {
		if(brush!=null){
            stickerView.setDrawingObject(brush);
            brushSettings = (Brush) brush;

            int alpha=brushSettings.getAlpha() ;
            int paintFlag=brushSettings.getPaintFlag() ;
            // The float size is cut to an int, e.g. 15.7 becomes 15.
            int size = (int) brushSettings.getSize();
            int color=brushSettings.getColor() ;
            int eraseSize=brushSettings.getEraseSize() ;

            paintSettings = new PaintSettings();
            paintSettings.setAlpha(alpha);
            paintSettings.setPaintFlag(paintFlag);
            paintSettings.setSize(size);
            paintSettings.setColor(color);
            paintSettings.setEraseSize(eraseSize);
		}
	}
	
	
	/**
	 * Hides a view and, depth first, every descendant; a plain view is hidden alone.
	 */
	private void hideViewTree(View view){
		if(view instanceof ViewGroup){
			ViewGroup viewGroup=(ViewGroup)view;
			
			int count=viewGroup.getChildCount();
			for(int i=0;i<count;i++){
				hideViewTree(viewGroup.getChildAt(i));
			}
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Counterpart of hideViewTree: makes a view and each of its descendants visible.
	 */
	private void showViewTree(View view){
		if(view instanceof ViewGroup){
			ViewGroup viewGroup=(ViewGroup)view;
			
			int count=viewGroup.getChildCount();
			for(int i=0;i<count;i++){
				showViewTree(viewGroup.getChildAt(i));
			}
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}


    /**
     * Despite the parameter name, the value is used as a drawable resource id: the drawable is
     * decoded and added as an overlay centred in the view.
     */
    @Override
    public void onIndexSelected(int drawableId) {

        Bitmap bitmapImage = BitmapFactory.decodeResource(getResources(), drawableId);

        BitmapStickerItem stickerItem = new BitmapStickerItem(
                bitmapImage, getResources());
        stickerView.addOverlay(stickerItem);
        int center[] = {stickerView.getWidth() / 2,
                stickerView.getHeight() / 2};

        stickerView.applyOverlayDimensions(this, true, center);
        stickerView.invalidate();
    }
}
