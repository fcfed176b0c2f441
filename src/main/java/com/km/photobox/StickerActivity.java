/*
 * Runs a collage editor built around one StickerView, which holds photos, stickers, text images
 * and freehand drawing over a tiled texture background. With a "frame" extra the screen works in
 * frame mode, filling the cells of a template; without it, it works in free flow, with loose
 * photos. onCreate wires the views and then waits for the first layout to measure the StickerView
 * before it sets the texture and add buttons and starts TemplateLoadTask. That task builds the
 * cell paths off the UI thread, then applyTemplate maps add-button positions and re-lays any
 * existing photos. Screens for the gallery, edits, cut-paste, stickers and text report back
 * through onActivityResult by request code, and savePath, selectedObject and selectedTarget carry
 * state from each launch to its result.
 */
package com.km.photobox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdManager;
import com.km.cutpastelib.CutPasteLibActivity;
import com.km.drawonphotolib.ColorPickerDialog;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.paint.BrushPaint;
import com.km.drawonphotolib.paint.PaintObject;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.collage.TouchHandler.TouchInfo;
import com.km.photobox.objects.BitmapSticker;
import com.km.photobox.objects.StickerView;
import com.km.photobox.objects.EffectSticker;
import com.km.photobox.utils.ImageUtils;
import com.km.photobox.utils.ColorPreferences;
import com.km.photobox.utils.SaveImageTask;
import com.km.photobox.utils.LoadingDialog;
import com.km.registry.CollageLayouter;
import com.km.registry.PathRegistry;
import com.km.registry.TemplateImageHelper;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerActivity extends AppCompatActivity implements View.OnClickListener, BrushStyleListener,
		StickerView.OnButtonClickListener, StickerView.OnTapListener {
	private View textureOption;
	private View bottomMenu;
	private View colorView;
	private RelativeLayout colorContainer;

	private LinearLayout categoryLayout;
	Context context;
	/**
	 * Template id from the "frame" extra, or 0 when absent; it selects the layout rows from
	 * CollageLayouts.getTemplateLayout and the add-button page in StickerView.
	 */
	private int frameIndex;

	/**
	 * Index of the add button last tapped. addPhotoSticker subtracts one before indexing layout
	 * rows and paths, so this is treated as 1-based there.
	 */
	private int selectedPosition;
	private SeekBar paddingSeekBar;
	private SeekBar cornerSeekBar;
	private ImageView stickerButton;

	private ImageView addTextButton;
	private ImageView freehandButton;
	private ImageView editButton;
	private ImageView borderButton;
	private ImageView threeDButton;

	/**
	 * True only when the activity was started with a "frame" extra. In that mode a gallery result
	 * fills the single tapped cell and does not load a free list of photos.
	 */
	private boolean frameMode;
	private ColorPickerDialog colorPicker;

	// progress dialog
	ProgressDialog progressDialog = null;

	/**
	 * When non-null, the corner and padding seek bars change only this sticker; otherwise they
	 * change every block through the StickerView.
	 */
	private BitmapSticker adjustSticker;
	private PaintObject drawingObject;
	private BrushSettings drawingSettings;
	/**
	 * Snapshot of the latest brush, copied in onDrawingObjectChanged and packed into
	 * drawingSettings so the next color picker opens with those values.
	 */
	private int brushColor, brushOpacity, brushSize, brushShape,brushEffect;

	/**
	 * Drawable id of the current background texture; it is also passed to the text screen.
	 */
	private int textureResId;

	private SeekBar zoomSeekBar;
	private StickerView stickerView;

	/**
	 * Touch point of the photo chosen for editing. In template mode replaceSticker finds the
	 * target cell by testing this point against each mapped cell rectangle.
	 */
	private TouchInfo selectedTarget;
	/**
	 * Sticker that an edit or cut-paste result is written back into; results match it with equals
	 * against the view's image list.
	 */
	private Object selectedObject;
	/**
	 * Output file handed to the effects and cut-paste screens. The result handlers for requests 10
	 * and 200 decode this file into the selected sticker.
	 */
	private String savePath;
	View freehandLayout;
	ArrayList<String> imagePaths;
	/**
	 * Position of frameIndex in CollageLayouts.regularShapeRawIds, or 0 when it is not found;
	 * TemplateLoadTask reads it to pick the shape resource.
	 */
	private int shapeIndex;

	/**
	 * Request code for the sticker picker; onActivityResult expects the chosen paths in
	 * "StickerpathList".
	 */
	private final int requestStickers = 131;
	/**
	 * Request code for the text screen; its result carries the rendered text image path in
	 * "textimgurl".
	 */
	private final int requestText = 142;
	private ProgressDialog savingDialog;
	/**
	 * Starts as the display size and is replaced by the StickerView's measured size after the
	 * first layout. Decode bounds, the texture size, path building and cell mapping all read it.
	 */
	private Point screenSize;
	private CollageLayouter layouter;
	private LinearLayout topBar;
	/**
	 * Add-button centres in view coordinates, built by applyTemplate and given to the StickerView.
	 * removeItemAtPath uses an index into this list as the button index to show again.
	 */
	private ArrayList<PointF> addButtonList;
	/**
	 * True when no template is in use, and ImageLoadTask also sets it. It selects 300x300 decode
	 * bounds instead of half the view size, and in-place bitmap swaps instead of cell-based
	 * replacement after an edit.
	 */
	private boolean freeFlow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		context = this;
		savingDialog = new ProgressDialog(context);
		savingDialog.setMessage(getString(R.string.saving_image));
		savingDialog.setCancelable(false);

		// Both working directories are created before any screen writes into them. Edit folders
		// are made later with a single-level mkdir, so the cache directory itself must already
		// exist.
		File effectDir = new File(CollageLayouts.effectsDir);
		if (!effectDir.exists()) {
			effectDir.mkdirs();
		}

		layouter = new CollageLayouter(this);
		frameIndex = 0;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("frame")) {
			frameIndex = bundle.getInt("frame");

		}
		// Computed once here and read later on the background thread by TemplateLoadTask.
		shapeIndex = findFrameIndex(frameIndex);

		File cacheDir = new File(CollageLayouts.cacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// The presence of the "frame" extra alone decides the mode, and frameMode and freeFlow are
		// always set to opposite values here.
		if (bundle != null && bundle.containsKey("frame")) {
			frameIndex = bundle.getInt("frame");
			frameMode = true;
			freeFlow = false;
		} else {
			frameMode = false;
			freeFlow = true;
		}

		stickerView = (StickerView) findViewById(R.id.sticker);

		stickerView.setOnTapListener(this);
		stickerView.setOnButtonClickListener(this);
		borderButton = (ImageView) findViewById(R.id.imageViewborder);

		bottomMenu = findViewById(R.id.bottom_adjust_menu_holder);

		// Must run before any photo is placed, because addPhotoSticker, replaceSticker and
		// applyTemplate read the padding and corner bars.
		setupAdjustSeekBars();

		addTextButton = (ImageView) findViewById(R.id.imageViewAddText);
		freehandButton = (ImageView) findViewById(R.id.imageViewDrawFreehand);
		editButton = (ImageView) findViewById(R.id.image_view_edit);
		stickerButton = (ImageView) findViewById(R.id.imageViewSticker);
		threeDButton = (ImageView) findViewById(R.id.imageView3DOption);
		textureOption = findViewById(R.id.teture_option);
		categoryLayout = (LinearLayout) findViewById(R.id.containerTextures);
		// categoryLayout must be assigned first, since each texture entry is added to it.
		populateCategories();

		textureOption.setVisibility(View.GONE);
		editButton.setImageResource(R.drawable.btn_texture_normal);

		topBar = (LinearLayout) findViewById(R.id.layouttopBar);
		freehandLayout = findViewById(R.id.layouttopBarFreeHand);

		// Display size, used until the layout listener below replaces it with the view's own
		// measured size.
		screenSize = getScreenSize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		progressDialog = new ProgressDialog(StickerActivity.this);
		progressDialog.setTitle(getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.create_collage));

		if (AdManager.hasInterstitial(getApplication())) {
			AdManager.showInterstitial();
		}

		// init default drawing object
		BrushPaint defaultDraw = new BrushPaint();
		// The brush starts from the saved color, and its opacity is taken from that color's alpha
		// channel.
		defaultDraw.setColor(ColorPreferences.getColor(this));
		defaultDraw.setStrokeWidth(15.0F);
		defaultDraw.setBrushSize(15.0F);
		defaultDraw.setStyle(BrushStyles.DEFAULT_STYLE);
		defaultDraw.setOpacity(Color.alpha(ColorPreferences.getColor(this)));
		this.stickerView.setDrawingObject(defaultDraw);

		stickerView.invalidate();
		// The StickerView has no size before layout, and everything below needs that size. The
		// listener removes itself first, so this setup runs only once even though later layouts
		// fire the event again.
		stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// From here on screenSize means the drawing area, not the display;
				// createTextureBitmap and path building depend on that.
				screenSize = new Point(stickerView.getMeasuredWidth(), stickerView.getMeasuredHeight());
				
				Bitmap addButtonBmp = loadBitmapResource(R.drawable.btn_grid_add_phot_normal, false);
				// A non-zero frame sets the base template bitmap that mapRect later reads for its
				// scale.
				if (frameIndex != 0) {
					stickerView.setBitmap(loadBitmapResource(R.drawable.gridtemplate_five_photo_1_1, true));
					stickerView.invalidate();
				}
				textureResId = randomItem(CollageLayouts.textureIds);
				stickerView.setTexture(createTextureBitmap(textureResId));
				stickerView.invalidate();
				stickerView.setButtonSource(frameIndex, addButtonBmp, screenSize);
				// Started only after screenSize holds the measured size, because prepareTemplate
				// builds paths from it.
				new TemplateLoadTask().execute();
			}
		});

		if (AdManager.hasInterstitial(getApplication())) {
			AdManager.showInterstitial();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_common_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_save) {
			saveCollage();
		}else if(id==android.R.id.home){
			onBackPressed();
		}
		return false;

	}

	/**
	 * Linear search over the raw shape ids. It returns 0 both when the id sits at position 0 and
	 * when it is missing, so callers cannot tell these cases apart.
	 */
	public int findFrameIndex(int id) {

		for (int i = 0; i < CollageLayouts.regularShapeRawIds.length; i++) {
			if (CollageLayouts.regularShapeRawIds[i] == id) {
				return i;
			}
		}

		return 0;

	}

	private void setupAdjustSeekBars() {
		cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_corner_round);
		cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Progress goes straight through as the radius, with no scaling.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (adjustSticker != null) {
					adjustSticker.setCornerRadius(progress);
				}else{
					stickerView.setCornerRadius(progress);
				}

				stickerView.invalidate();

			}
		});

		paddingSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_padding);
		paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Progress is used directly as the padding; applyTemplate starts it at 10.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (adjustSticker != null) {
					adjustSticker.setPadding(progress);
				}else{
					stickerView.setBlockPadding(progress);
				}

				stickerView.invalidate();

			}
		});
		zoomSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_zoom);
		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Maps progress around a midpoint of 50: progress 0, 50 and 100 give factors of 0.5,
			// 1.0 and 1.5.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				stickerView.setScaleFactor(1.0f + (progress - 50) / (float) 100);
				stickerView.invalidate();

			}
		});
	}

	/**
	 * Picks uniformly from the array; an empty array makes Random.nextInt throw.
	 */
	public static int randomItem(int[] items) {
		Random random = new Random();
		return items[random.nextInt(items.length)];
	}

	/**
	 * The unbraced if guards only the construction, so an open picker is kept and hidden below,
	 * while a closed one is rebuilt with the current drawingSettings before it is shown.
	 * colorContainer is first looked up in the show branch, so the hide branch and the callbacks
	 * rely on an earlier show having set it.
	 */
	public void showBrushDialog() {
		if (colorPicker == null || !colorPicker.isShowing())
		colorPicker = new ColorPickerDialog(StickerActivity.this, ColorPreferences.getColor(this), true,
				new ColorPickerDialog.OnColorPickedListener() {
					@Override
					public void onColorPicked(ColorPickerDialog dialog, int color) {

                        ColorPreferences.saveColor(StickerActivity.this, color);
						colorContainer.setClickable(false);
					}

					@Override
					public void onCancel(ColorPickerDialog dialog) {
						colorContainer.setClickable(false);

					}
				}, StickerActivity.this, drawingSettings);
		if (colorPicker.isShowing()) {
			colorContainer.removeView(colorView);

			colorPicker.hide();

		} else {

			colorView = colorPicker.getView();
			colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
			colorContainer.addView(colorView);

			colorPicker.show();
			colorContainer.setClickable(true);
		}
	}

	/**
	 * Display.getSize needs a newer API. When that method is missing at runtime, the deprecated
	 * width and height getters fill the point instead.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display) {
		Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError e) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Saving runs in SaveImageTask; this method only starts it.
	 */
	private void saveBitmap(Bitmap bitmap) throws FileNotFoundException {
		new SaveImageTask(this, bitmap, true).execute();
	}

	/**
	 * Closes every panel, leaves draw mode and resets the icons before the gallery opens. The
	 * button index is kept for the request 100 result, which places the photo.
	 */
	@Override
	public void onButtonClick(int backgroundIndex, int buttonIndex) {
		selectedPosition = buttonIndex;
		freehandLayout.setVisibility(View.GONE);
		textureOption.setVisibility(View.GONE);
		stickerView.setFreHandDrawMode(false);
		addTextButton.setImageResource(R.drawable.btn_addtext_normal);
		freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
		editButton.setImageResource(R.drawable.btn_texture_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		openGallery();
	}

	/**
	 * Single selection only; the chosen path returns as request 100.
	 */
	private void openGallery() {
		Intent intent = new Intent(this, GalleryTabActivity.class);
		intent.putExtra(GalleryExtras.TITLE, getString(R.string.choose_an_image));
		intent.putExtra(GalleryExtras.MULTI_SELECT, false);
		startActivityForResult(intent, 100);
	}

	/**
	 * Only RESULT_OK reaches the switch, and any other result resets the text and sticker icons.
	 * Each case catches and logs its own exceptions, so a malformed result leaves the collage
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent info) {

		int spaceHeight = 300;
		int spaceWidth = 300;
		if (resultCode == RESULT_OK) {
		switch (requestCode) {

		// Each path is loaded and centred as an EffectSticker by addStickers.
		case requestStickers:
			try {
				if (resultCode == RESULT_OK) {
					addStickers(info.getStringArrayListExtra("StickerpathList"));
				}
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// The text screen returns a rendered image file, which is placed like a sticker.
		case requestText:
			try {
				if (resultCode == RESULT_OK) {
					if (info != null) {
						String path = info.getStringExtra("textimgurl");
						if (path != null) {
							addImageFromFile(path);
						}

						addTextButton.setImageResource(R.drawable.btn_addtext_normal);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 100:
			try {
				if (resultCode == RESULT_OK && info != null) {
					// Frame mode takes one photo: the "path" extra first, or else the first entry
					// of "image_list".
					if (frameMode == true) {

						String imagePath = info.getStringExtra("path");
						if (imagePath == null) {

							imagePaths = info.getStringArrayListExtra("image_list");
							if (imagePaths != null) {
								imagePath = imagePaths.get(0);
							}
						}

						if (imagePath != null) {

							AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

								ProgressDialog dialog;
								String path;

								// Only the decoding runs here; the photo is placed on the UI thread.
								@Override
								protected Bitmap doInBackground(String... params) {
									path = params[0];

									try {
										// Decoding is bounded to half the view in each direction.
										// Throwable is caught, so an OutOfMemoryError also turns
										// into null and the toast below.
										return ImageUtils.decodeScaledBitmap(StickerActivity.this, path, screenSize.x / 2, screenSize.y / 2);
									} catch (Throwable e) {
										return null;
									}
								}

								@Override
								protected void onPostExecute(Bitmap result) {

									finishLoading(result);
								}

								@Override
								protected void onPreExecute() {
									dialog = new ProgressDialog(StickerActivity.this);
									dialog.setMessage(getString(R.string.loading_frame));
									dialog.setCancelable(false);

									dialog.show();
								}

								// Runs on the UI thread and places the photo into the cell for
								// selectedPosition. The dialog is dismissed even when decoding
								// failed.
								protected void finishLoading(Bitmap result) {

									dialog.dismiss();
									if (result != null) {
										addPhotoSticker(path, result);
									} else {
										Toast.makeText(StickerActivity.this, getString(R.string.unable_create_collage), Toast.LENGTH_SHORT).show();
									}

									stickerView.invalidate();

								}

							};
							
							task.execute(imagePath);

						}

						// Frame mode never falls through to the free-flow loading below.
						return;
					}
					// Free flow checks its extras in order: a serializable "list", then a single
					// "path", then "image_list". Whichever it finds feeds ImageLoadTask.
					imagePaths = (ArrayList<String>) info.getSerializableExtra("list");
					if (imagePaths != null) {
						new ImageLoadTask().execute();
						return;
					} else {
						imagePaths = new ArrayList<String>();

					}

					String imagePath = info.getStringExtra("path");

					if (imagePath != null) {

						imagePaths.add(imagePath);

						if (imagePaths != null) {
							new ImageLoadTask().execute();
						}

					} else {
						imagePaths = info.getStringArrayListExtra("image_list");
						if (imagePaths != null) {
							new ImageLoadTask().execute();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Cut-paste result: savePath is decoded and swapped into the selected sticker in place, so
		// its position and clip path are kept. The bounds are 300 in free flow and half the view
		// size otherwise.
		case 10:
			try {
				if (freeFlow == true) {
					spaceHeight = 300;
					spaceWidth = 300;
				} else {
					spaceHeight = screenSize.x / 2;
					spaceWidth = screenSize.y / 2;
				}

				Bitmap image;

				// A decoding failure throws here and is only logged, and the sticker keeps its old
				// bitmap.
				image = ImageUtils.decodeScaledBitmap(this, savePath, spaceHeight, spaceWidth);

				for (Object obj : stickerView.getImages()) {
					if (obj.equals(selectedObject)) {

						((BitmapSticker) obj).setBitmap(image);
						((BitmapSticker) obj).setHighlighted(false);
						((BitmapSticker) obj).setFirstLoad(false);
						((BitmapSticker) obj).setSelected(false);
						((BitmapSticker) obj).load(getResources());
						((BitmapSticker) obj).setImagePath(savePath);
					}
				}
				stickerView.invalidate();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Effects result. In template mode the tapped cell gets a freshly built sticker; in free
		// flow the bitmap is swapped in place, as for cut-paste.
		case 200:
			boolean changedBitmap = true;
			try {
				Bundle extras = null;
				if (info != null) {
					extras = info.getExtras();
					if (extras != null) {
						changedBitmap = extras.getBoolean("bitmapchanged");
					}
				}

				if (freeFlow == true) {
					spaceHeight = 300;
					spaceWidth = 300;
				} else {
					spaceHeight = screenSize.x / 2;
					spaceWidth = screenSize.y / 2;
				}

				if (freeFlow == false) {

					// replaceSticker needs selectedTarget, which the edit option in onTap set.
					// Both fields are cleared afterwards so a later result cannot reuse a stale
					// target.
					replaceSticker(savePath, selectedObject);
					stickerView.invalidate();
					savePath = null;
					selectedTarget = null;
					break;

				} else {

					Bitmap image = ImageUtils.decodeScaledBitmap(this, savePath, spaceWidth, spaceHeight);

					for (Object obj : stickerView.getImages()) {
						if (obj.equals(selectedObject)) {

							((BitmapSticker) obj).setBitmap(image);
							((BitmapSticker) obj).setHighlighted(false);
							((BitmapSticker) obj).setFirstLoad(false);
							((BitmapSticker) obj).setSelected(false);
							((BitmapSticker) obj).load(getResources());
							((BitmapSticker) obj).setImagePath(savePath);
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// A null intent throws inside the try and is only logged.
		case 0:
			try {
				imagePaths = (ArrayList<String>) info.getSerializableExtra("list");
				new ImageLoadTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		} else {
			try {
				// The cancelled result is also passed on to this activity's own caller.
				setResult(RESULT_CANCELED);

				addTextButton.setImageResource(R.drawable.btn_addtext_normal);
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Layout rows hold [cx, cy, width, height] in template coordinates. For example, cx 240, cy
	 * 300, width 200 and height 100 give the frame rect 140,250 to 340,350. The sticker is clipped
	 * to the cell path and scaled to cover its bounds. It must be added before applyToLastItem,
	 * which acts on the newest image.
	 */
	private void addPhotoSticker(String path, Bitmap bitmap) {

		float[][] dimensions = CollageLayouts.getTemplateLayout(frameIndex);

		float cx = dimensions[selectedPosition - 1][0];
		float cy = dimensions[selectedPosition - 1][1];
		float width = dimensions[selectedPosition - 1][2];
		float height = dimensions[selectedPosition - 1][3];
		RectF bitmapRect = new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);

		Path cellPath = getPathAt(selectedPosition - 1);
		RectF rectBounds = new RectF();
		cellPath.computeBounds(rectBounds, true);
		BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
		sticker.setFrameRect(bitmapRect);
		sticker.setImagePath(path);
		sticker.setClipPath(cellPath);
		sticker.setFirstLoad(false);
		stickerView.addImage(sticker);
		// Cover fit: take the width ratio, and switch to the height ratio if that leaves a gap.
		// For example, bounds of 300x200 with a 600x300 bitmap give 0.5, which makes it only 150
		// high, so the scale becomes 200/300, about 0.67, giving 400x200.
		float scale = rectBounds.width() / bitmap.getWidth();

		if (bitmap.getHeight() * scale < rectBounds.height()) {
			scale = rectBounds.height() / bitmap.getHeight();
		}
		sticker.setScaleX(scale);
		sticker.setScaleY(scale);
		stickerView.applyToLastItem(getBaseContext(), rectBounds);
		// Once the cell holds a photo its add button is hidden; removeItemAtPath shows it again.
		stickerView.hideAddButton(selectedPosition - 1);
		// New photos copy the current seek bar and 3D settings so that they match the photos
		// already in place.
		sticker.setPadding(paddingSeekBar.getProgress());
		sticker.setCornerRadius(cornerSeekBar.getProgress());
		sticker.setThreeDEnabled(stickerView.isThreeDEnabled());

	}

	private Path getPathAt(int index) {
		return stickerView.findPathAt(index);
	}

	/**
	 * Walks the layout cells and acts on the first one whose rectangle, mapped to view
	 * coordinates, contains the tap; if none does, nothing changes. The old sticker is removed and
	 * a new one is added with its clip path and the same cover scale, because applyToLastItem acts
	 * only on the newest image.
	 */
	private void replaceSticker(String path, Object sticker) {

		float[][] dimensions = CollageLayouts.getTemplateLayout(frameIndex);
		for (int i = 0; i < dimensions.length; i++) {
			float cx = dimensions[i][0];
			float cy = dimensions[i][1];
			float width = dimensions[i][2];
			float height = dimensions[i][3];

			RectF bitmapRect = new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
			RectF mappedRect = mapRect(screenSize, bitmapRect);

			if (!mappedRect.contains(selectedTarget.getX(), selectedTarget.getY())) {
				continue;
			}

			// The file is decoded only after a cell matches, so a tap outside every cell costs no
			// decode.
			Bitmap bitmap = ImageUtils.decodeScaledBitmap(this, path, screenSize.x / 2, screenSize.y / 2);

			Path cellPath = ((BitmapSticker) sticker).getClipPath();
			RectF rectBounds = new RectF();
			cellPath.computeBounds(rectBounds, true);
			
			stickerView.removeImage(sticker);
			
			BitmapSticker newSticker = new BitmapSticker(bitmap, getResources());
			
			newSticker.setFrameRect(bitmapRect);
			newSticker.setImagePath(path);
			newSticker.setFirstLoad(false);
			newSticker.setClipPath(cellPath);
			stickerView.addImage(newSticker);
			
			float scale = rectBounds.width() / bitmap.getWidth();

			if (bitmap.getHeight() * scale < rectBounds.height()) {
				scale = rectBounds.height() / bitmap.getHeight();
			}
			newSticker.setScaleX(scale);
			newSticker.setScaleY(scale);
			stickerView.applyToLastItem(getBaseContext(), rectBounds);
			newSticker.setPadding(paddingSeekBar.getProgress());
			newSticker.setCornerRadius(cornerSeekBar.getProgress());
			newSticker.setThreeDEnabled(stickerView.isThreeDEnabled());
			stickerView.invalidate();
			break;

		}
	}

	@Override
	public void onClick(View view) {
		// Every branch closes the panels it does not own and resets the toolbar icons, so only one
		// tool appears active.
		switch (view.getId()) {
		case R.id.imageViewAddText:

			bottomMenu.setVisibility(View.GONE);
			freehandLayout.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.GONE);
			textureOption.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);

			addTextButton.setImageResource(R.drawable.btn_addtext_normal);
			freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
			editButton.setImageResource(R.drawable.btn_texture_normal);
			stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			addTextButton.setImageResource(R.drawable.btn_addtext_selected);
			freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
			editButton.setImageResource(R.drawable.btn_texture_normal);
			stickerButton.setImageResource(R.drawable.btn_stickers_normal);

			// The extras style the text screen to match this app's theme and texture; the result
			// returns as requestText.
			Intent TextIntent = new Intent(StickerActivity.this, TextArtLibActivity.class);

			TextIntent.putExtra(TextArtExtras.ENABLE_TITLE, false);

			TextIntent.putExtra(TextArtExtras.BACK_BUTTON, R.drawable.ic_arrow_back);
			TextIntent.putExtra(TextArtExtras.DONE_BUTTON, R.drawable.selector_done_btn);
			TextIntent.putExtra(TextArtExtras.TOP_BAR_COLOR, ContextCompat.getColor(this,R.color.colorPrimary));
			TextIntent.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
			TextIntent.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb_txtart);
			TextIntent.putExtra(TextArtExtras.SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
			TextIntent.putExtra(TextArtExtras.INPUT_BACKGROUND, R.drawable.inputtextfield);
			TextIntent.putExtra(TextArtExtras.ACCENT_COLOR, ContextCompat.getColor(this,R.color.colorAccent));

			TextIntent.putExtra(TextArtExtras.ENABLE_BACKGROUND, false);
			TextIntent.putExtra(TextArtExtras.TEXTURE, textureResId);
			TextIntent.putExtra(TextArtExtras.ENABLE_SHADOW, false);

			startActivityForResult(TextIntent, requestText);

			break;
		case R.id.imageViewDrawFreehand:
			textureOption.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.GONE);
			// The freehand toolbar toggles. Opening it also opens the color picker.
			if (freehandLayout.isShown()) {
				freehandLayout.setVisibility(View.GONE);
				freehandLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.top_to_bottom_anim));
				addTextButton.setImageResource(R.drawable.btn_addtext_normal);
				freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
				editButton.setImageResource(R.drawable.btn_texture_normal);
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);

			} else {
				showBrushDialog();

				freehandLayout.setVisibility(View.VISIBLE);
				freehandLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.bottom_to_up_anim));

				addTextButton.setImageResource(R.drawable.btn_addtext_normal);
				freehandButton.setImageResource(R.drawable.btn_frehanddraw_selected);
				editButton.setImageResource(R.drawable.btn_texture_normal);
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);

			}
			// Draw mode follows the panel, so closing it gives touches back to the photos.
			stickerView.setFreHandDrawMode(freehandLayout.getVisibility() == View.VISIBLE);

			break;

		// EDIT is texture in fact
		case R.id.image_view_edit:
			stickerView.setFreHandDrawMode(false);
			bottomMenu.setVisibility(View.GONE);
			freehandLayout.setVisibility(View.GONE);

			// When hiding, the child entries are hidden as the animation starts, and the panel
			// becomes GONE only when it ends, so the slide-out stays visible. When showing, the
			// children are restored before the panel appears.
			if (textureOption.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						hideViewTree(categoryLayout);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						textureOption.setVisibility(View.GONE);
					}
				});
				textureOption.startAnimation(anim);

				addTextButton.setImageResource(R.drawable.btn_addtext_normal);
				freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
				editButton.setImageResource(R.drawable.btn_texture_normal);
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			} else {
				textureOption.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.bottom_to_up_anim));
				showViewTree(categoryLayout);
				textureOption.setVisibility(View.VISIBLE);

				addTextButton.setImageResource(R.drawable.btn_addtext_normal);
				freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
				editButton.setImageResource(R.drawable.btn_texture_selected);
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			}
			borderButton.setImageResource(R.drawable.btn_adjust_normal);
			break;
		case R.id.imageViewSticker:
			stickerView.setFreHandDrawMode(false);
			bottomMenu.setVisibility(View.GONE);
			// Any running texture-panel animation is stopped before the panel is hidden directly.
			textureOption.clearAnimation();
			textureOption.setVisibility(View.GONE);
			freehandLayout.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.GONE);
			addTextButton.setImageResource(R.drawable.btn_addtext_normal);
			freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
			editButton.setImageResource(R.drawable.btn_texture_normal);
			stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			borderButton.setImageResource(R.drawable.btn_adjust_normal);
			addTextButton.setImageResource(R.drawable.btn_addtext_normal);
			freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
			editButton.setImageResource(R.drawable.btn_texture_normal);
			stickerButton.setImageResource(R.drawable.btn_stickers_selected);
			Intent intent = new Intent(this, StickerCategoryActivity.class);
			intent.putExtra("back_button", R.drawable.ic_arrow_back);
			intent.putExtra("done_button", R.drawable.selector_done_btn);
			intent.putExtra("top_bar", R.drawable.bg_searchbar);
			startActivityForResult(intent, requestStickers);
			break;
		case R.id.imageViewborder:
			freehandLayout.setVisibility(View.GONE);
			textureOption.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
			editButton.setImageResource(R.drawable.btn_texture_normal);
			stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			borderButton.setImageResource(R.drawable.btn_adjust_selected);
			// The adjust menu toggles and sets GONE at animation end, as the texture panel does.
			if (bottomMenu.isShown()) {

				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.grid_collage_top_to_bottom_anim);

				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomMenu.setVisibility(View.GONE);
					}
				});

				bottomMenu.startAnimation(anim);
				freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
				editButton.setImageResource(R.drawable.btn_texture_normal);
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);
				borderButton.setImageResource(R.drawable.btn_adjust_normal);
			} else {
				freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
				editButton.setImageResource(R.drawable.btn_texture_normal);
				stickerButton.setImageResource(R.drawable.btn_stickers_normal);
				borderButton.setImageResource(R.drawable.btn_adjust_selected);
				bottomMenu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.grid_collage_bottom_to_up_anim));
				bottomMenu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.imageView3DOption:
			bottomMenu.setVisibility(View.GONE);
			freehandLayout.setVisibility(View.GONE);
			textureOption.setVisibility(View.GONE);
			borderButton.setImageResource(R.drawable.btn_adjust_normal);

			// Only the view's flag changes here; photos added later copy it in addPhotoSticker and
			// replaceSticker.
			if (stickerView.isThreeDEnabled()) {
				stickerView.set3DEnabled(false);
				threeDButton.setImageResource(R.drawable.btn_3d_normal);
			} else {
				stickerView.set3DEnabled(true);
				threeDButton.setImageResource(R.drawable.btn_3d_selected);

			}

			break;
		case R.id.imageViewBrushSize:
			stickerView.setFreHandDrawMode(true);
			showBrushDialog();
			break;

		// Undo and redo switch draw mode on first, so they act on the freehand layer.
		case R.id.imageViewUndoClick:
			stickerView.setFreHandDrawMode(true);

			stickerView.undo();

			break;
		case R.id.imageViewRedoClick:
			stickerView.setFreHandDrawMode(true);

			stickerView.redo();
			break;
		case R.id.imageViewDoneClick:
			stickerView.setFreHandDrawMode(false);

			bottomMenu.setVisibility(View.GONE);
			// Leaving freehand restores the main top bar.
			if (freehandLayout.isShown()) {
				topBar.setVisibility(View.VISIBLE);
				freehandLayout.setVisibility(View.GONE);

			}
			addTextButton.setImageResource(R.drawable.btn_addtext_normal);
			freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
			editButton.setImageResource(R.drawable.btn_texture_normal);
			stickerButton.setImageResource(R.drawable.btn_stickers_normal);
			break;

		default:
			break;

		}
	}

	/**
	 * Closes every panel and resets the icons, then saves only when the view holds at least one
	 * image.
	 */
	private void saveCollage() {
		bottomMenu.setVisibility(View.GONE);
		freehandLayout.setVisibility(View.GONE);
		textureOption.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
		addTextButton.setImageResource(R.drawable.btn_addtext_normal);
		freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
		editButton.setImageResource(R.drawable.btn_texture_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		borderButton.setImageResource(R.drawable.btn_adjust_normal);

		if (stickerView.getImages().size() > 0) {
			stickerView.setFreHandDrawMode(false);

			// Add buttons are hidden just for the synchronous render, so they do not appear in the
			// saved image, and are shown again straight after.
			stickerView.addButtonsHidden = true;

			Bitmap crop = renderCollage();

			stickerView.addButtonsHidden = false;

			try {
				saveBitmap(crop);
			} catch (FileNotFoundException e) {
				Toast.makeText(this, getResources().getString(R.string.disk_space),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Draws the whole view into an ARGB_8888 bitmap, then crops it to the view's clip rect. If
	 * cropping throws, for example because the rect falls outside the bitmap, the uncropped bitmap
	 * is returned.
	 */
	private Bitmap renderCollage() {
		Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		stickerView.draw(canvas);

		try {
			Rect clipBounds = stickerView.getClipRect();
			bitmap = Bitmap.createBitmap(bitmap, clipBounds.left, clipBounds.top, clipBounds.width(),
					clipBounds.height());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Each texture entry gets the id index + 1000, and the click handler subtracts 1000 to recover
	 * the index: the third texture, at index 2, has id 1002.
	 */
	private void populateCategories() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < CollageLayouts.textureIds.length; i++) {
			RelativeLayout layoutForCategory = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
			layoutForCategory.setId(i + 1000);
			layoutForCategory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					textureResId = CollageLayouts.textureIds[view.getId() - 1000];
					Bitmap bitmap = createTextureBitmap(textureResId);
					stickerView.setTexture(bitmap);
					stickerView.invalidate();
				}
			});

			ImageView iconImageView = (ImageView) layoutForCategory.findViewById(R.id.imageViewCategoryIcon);
			iconImageView.setBackgroundResource(CollageLayouts.textureIds[i]);
			categoryLayout.addView(layoutForCategory);
		}
	}

	/**
	 * RGB_565 drops alpha to use two bytes per pixel. The scale flag picks whether density scaling
	 * applies; the add-button image is loaded unscaled. Any failure returns null.
	 */
	private Bitmap loadBitmapResource(int res, boolean scale) {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt;
			opt = new BitmapFactory.Options();
			opt.inDither = true;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			if (scale) {

				opt.inScaled = true;
			} else {
				opt.inScaled = false;
			}

			bitmap = BitmapFactory.decodeResource(getResources(), res, opt);

		} catch (Exception e) {
		}
		return bitmap;

	}

	/**
	 * Taps on empty space pass null and are ignored. A BitmapSticker offers edit, remove and
	 * cut-paste, with frame mode choosing the option labels; any other image can only be removed.
	 */
	@Override
	public void onTap(final Object object, final TouchInfo touchInfo) {
		if (object != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(("Choose your option"));

			final Path path;

			if (object instanceof BitmapSticker) {

				path = ((BitmapSticker) object).getClipPath();

				String options[];
				 
				 options = frameMode? getResources()		.getStringArray(R.array.Options) :getResources()		.getStringArray(R.array.Options2);

				builder.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Edit: a photo that already lives in an existing Edit_ or CutPaste_
						// folder with files gets the choice dialog. Otherwise a new Edit_ folder
						// and savePath are made, and the image_original from the photo's current
						// folder is copied in so that the original stays reachable.
						if(which == 0){
							selectedTarget = touchInfo;
							selectedObject = object;

							String imagePath=((BitmapSticker) selectedObject).getImagePath();
							File imageFile=new File(imagePath);

							if ((imageFile.getParent().contains("Edit_")||imageFile.getParent().contains("CutPaste_"))&&imageFile.getParentFile().exists()) {
							
									if(imageFile.getParentFile().list().length>0){
									
									showEditOptions();
								
								}else{

									startEffects(((BitmapSticker) object).getImagePath());
								
								}
								
							}
							else {
								// The millisecond timestamp names both the folder and the file,
								// which keeps each edit session apart.
								File save = new File(CollageLayouts.cacheDir+File.separator + "Edit_" + System.currentTimeMillis() + File.separator +System.currentTimeMillis() + ".png");

								if (save != null) {
									savePath = save.getAbsolutePath();
								}
								
								File currentFile=new File(((BitmapSticker) selectedObject).getImagePath());

								
								if ((currentFile.getParent().contains("Edit_")||currentFile.getParent().contains("CutPaste_"))&&currentFile.getParentFile().exists()&&currentFile.getParentFile().list().length>1) {
									File newFile = findOriginalImage(((BitmapSticker) selectedObject).getImagePath());
									if (newFile != null) {
										File saveD = save.getParentFile();
										if (!saveD.exists()) {
											saveD.mkdir();
										}

										File f = new File(save.getParentFile() + File.separator + "image_original" + ".png");
										copyFile(newFile, f);
									}
								
								}
								
								startEffects(((BitmapSticker) object).getImagePath());
							}

						}else if(which == 1){
							// Remove. In template mode the add button of the cell the photo
							// occupied is shown again.
							stickerView.removeImage(object);

							if (freeFlow == false){
								if (object instanceof BitmapSticker) {

									removeItemAtPath(touchInfo, path);
								
								}
							}
							stickerView.invalidate();
						}
						else if(which==2){
							// Cut-paste mirrors the edit branch with CutPaste_ folders, copying
							// image_original only when the photo comes from an Edit_ folder.
							selectedObject = object;

							String imagePath=((BitmapSticker) selectedObject).getImagePath();
							File imageFile=new File(imagePath);

							if (imageFile.getParent().contains("CutPaste_")&&imageFile.getParentFile().exists()) {
							
									if(imageFile.getParentFile().list().length>0){
									
								    showCutOptions();
								
								}else{
									startCutPaste(((BitmapSticker) object).getImagePath());
								}
								
							}
							else {
								File save = new File(CollageLayouts.cacheDir+ File.separator + "CutPaste_" + System.currentTimeMillis() + File.separator +System.currentTimeMillis() + ".png");

								if (save != null) {
									savePath = save.getAbsolutePath();
								}
								
								File currentFile=new File(((BitmapSticker) selectedObject).getImagePath());

								
								if ((currentFile.getParent().contains("Edit_"))&&currentFile.getParentFile().exists()&&currentFile.getParentFile().list().length>1) {
									File newFile = findOriginalImage(((BitmapSticker) selectedObject).getImagePath());
									if (newFile != null) {
										File saveD = save.getParentFile();
										if (!saveD.exists()) {
											saveD.mkdir();
										}

										File f = new File(save.getParentFile() + File.separator + "image_original" + ".png");
										copyFile(newFile, f);
									}
								
								}
								startCutPaste(((BitmapSticker) object).getImagePath());
							
							}
							
						}
						
					}
				});

			} else {
				builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {

							stickerView.removeImage(object);
							stickerView.invalidate();
						}
					}
				});
			}

			builder.create().show();
		}
	}

	/**
	 * Copies through file channels; a missing source does nothing, and any I/O failure is
	 * swallowed.
	 */
	private void copyFile(File src, File dst) {
		if (src.exists()) {

			try (FileChannel inChannel = new FileInputStream(src).getChannel();
					FileChannel outChannel = new FileOutputStream(dst).getChannel()) {

				if (outChannel != null && inChannel != null) {
					outChannel.transferFrom(inChannel, 0, inChannel.size());
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns the first file in the folder listing whose name contains "image_original", or null
	 * when the folder is missing or holds none.
	 */
	private File findOriginalImage(String name) {
	
		if (new File(name).getParentFile().exists()) {
			File f = new File(name).getParentFile();

			File[] files = f.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().contains("image_original")) {
					return files[i].getAbsoluteFile();
				}

			}
		}

		return null;

	}
	
	/**
	 * Option 0 cuts the current file again; the other option starts from image_original in the
	 * same folder. In both cases savePath is the current path, so the result overwrites the
	 * working file and the folder keeps one working file plus its original.
	 */
	private void showCutOptions() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.cut_option));
		String[] items = getResources().getStringArray(R.array.CutpasteEdited);

		alert.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					String path = ((BitmapSticker) selectedObject).getImagePath();

					savePath = path;
					startCutPaste(path);

				} else {

					String path = ((BitmapSticker) selectedObject).getImagePath();

					File f = new File(path);
					File folder = new File(f.getParent());

					String originalName = "";
					if (folder.exists()) {
						String[] imageFiles = folder.list();
						if (imageFiles.length > 0) {
							for (int i = 0; i < imageFiles.length; i++) {
								if (imageFiles[i].contains("image_original")) {
									originalName = imageFiles[i];
									break;
								}
							}

						}
					}

					savePath = path;
					startCutPaste(folder.getAbsolutePath() + File.separator + originalName);

				}

			}
		});
		alert.show();

	}
	
	/**
	 * Same structure as showCutOptions, but it starts the effects screen, whose result comes back
	 * as request 200.
	 */
	private void showEditOptions() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.edit_option));
		String[] items = getResources()
				.getStringArray(R.array.EditOptoin);

		alert.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					String path = ((BitmapSticker) selectedObject).getImagePath();

					savePath = path;
					startEffects(path);

				} else {
					
					String path = ((BitmapSticker) selectedObject).getImagePath();

					File f = new File(path);
					File folder = new File(f.getParent());

					String originalName = "";
					if (folder.exists()) {
						String[] imageFiles = folder.list();
						if (imageFiles.length > 0) {
							for (int i = 0; i < imageFiles.length; i++) {
								if (imageFiles[i].contains("image_original")) {
									originalName = imageFiles[i];
									break;
								}
							}

						}
					}

					savePath = path;
					startEffects(folder.getAbsolutePath() + File.separator + originalName);
				}

			}
		});
		alert.show();

	}


	/**
	 * Turns the clip path into a Region, using its bounds as the clip, and shows the first add
	 * button whose centre lies inside it. The index given to showAddButton is the position in
	 * addButtonList, which applyTemplate also gave to the view.
	 */
	private void removeItemAtPath(TouchInfo touchInfo, Path path) {
		CollageLayouts.getTemplateLayout(frameIndex);

		Region region = new Region();

		RectF rectf = new RectF();
		path.computeBounds(rectf, true);
		region.setPath(path, new Region((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom));

		for (int i = 0; i < addButtonList.size(); i++) {
			if (region.contains((int) addButtonList.get(i).x, (int) addButtonList.get(i).y)) {
				stickerView.showAddButton(i);

				break;
			}

		}
	}
	

	/**
	 * The result returns as request 200; freeFlow is passed along so the effects screen knows the
	 * mode.
	 */
	private void startEffects(String input) {
        Intent intent = new Intent();

        intent.putExtra("isFreeFlow", freeFlow);

        intent.putExtra("inputpath", input);
        intent.putExtra("savepath", savePath);
        intent.setClass(this, EffectsActivity.class);
        startActivityForResult(intent, 200);
    }

	/**
	 * The cut-paste screen writes to savePath and comes back as request 10, which puts savePath
	 * into the selected photo.
	 */
	private void startCutPaste(String input) {
        Intent intent = new Intent();
        intent.putExtra("inputpath", input);
        intent.putExtra("savepath", savePath);
        intent.setClass(this, CutPasteLibActivity.class);
        startActivityForResult(intent, 10);
    }

	/**
	 * Maps a rectangle in template-bitmap coordinates to view coordinates. It needs
	 * stickerView.getBitmap() to be set, which onCreate does only for a non-zero frame.
	 */
	public RectF mapRect(Point viewSize, RectF rectF) {
		RectF ret = new RectF();

		Bitmap bmp = stickerView.getBitmap();
		float sWidth = viewSize.x;
		float sHeight = viewSize.y;
		
		int bitmapHeight = bmp.getHeight();
		int bitmapWidth = bmp.getWidth();
		
		// The displayed bitmap area is the view size minus equal margins on both sides. For
		// example, a height of 1000 with a top margin of 100 gives 800. A bitmap 400 high then
		// gives scaleY = 2.
		int bitmapRectHeight = (int) (sHeight - stickerView.displayRect.top * 2);
		int bitmapRectWidth = (int) (sWidth - stickerView.displayRect.left * 2);
		float scaleY = bitmapRectHeight * 1.0f / bitmapHeight * 1.0f;
		float scaleX = bitmapRectWidth * 1.0f / bitmapWidth * 1.0f;

		float left = rectF.left * scaleX + stickerView.displayRect.left;

		float right = rectF.right * scaleX + stickerView.displayRect.right;

		float top = rectF.top * scaleY + stickerView.displayRect.top;

		float bottom = rectF.bottom * scaleY + stickerView.displayRect.bottom;

		ret.set(left, top, right, bottom);

		return ret;
	}

	/**
	 * The text, texture and sticker icons always reset. At most one of the color picker, freehand
	 * toolbar or texture panel closes per press, checked in that order. Whether the screen stays
	 * open depends only on the adjust menu: if it is showing it is hidden, otherwise the cache
	 * directory is deleted and the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		addTextButton.setImageResource(R.drawable.btn_addtext_normal);
		editButton.setImageResource(R.drawable.btn_texture_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		addTextButton.setImageResource(R.drawable.btn_addtext_normal);

		if (colorPicker != null && colorPicker.isShowing()) {
			colorContainer.removeView(colorView);
			colorContainer.setClickable(false);
			colorPicker.hide();

		} else if (freehandLayout.isShown()) {
			stickerView.setFreHandDrawMode(false);
			freehandLayout.setVisibility(View.GONE);
			freehandButton.setImageResource(R.drawable.btn_frehanddraw_normal);
		} else if (textureOption.isShown()) {
			textureOption.setVisibility(View.GONE);
		}

		if (bottomMenu.isShown()) {
			bottomMenu.setVisibility(View.GONE);
		} else {
	
			if (AdManager.hasInterstitial(getApplication())) {
				AdManager.showInterstitial();
			}
			
	    	File cache=new File(CollageLayouts.cacheDir);
	    	
	    	deleteRecursive(cache);
	    	
			finish();
		}
	}

	/**
	 * Depth-first, so children go before their directory; File.delete fails on a directory that is
	 * not empty.
	 */
	void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * Loads each path synchronously through Universal Image Loader on the calling thread and skips
	 * images that fail. Each sticker is added before applyPosition, which moves the newest image.
	 * The top-left offset centres the bitmap: a 1080x1400 view and a 200x100 bitmap give 440, 650.
	 */
	private void addStickers(ArrayList<String> list) {

		int[] center = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {

				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(list.get(i));
				if (bitmap != null) {
					EffectSticker sticker = new EffectSticker(bitmap, getResources());

					stickerView.addImage(sticker);
					center = new int[2];
					center[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
					center[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
					stickerView.applyPosition(this, true, center);

				}
			}
			stickerView.invalidate();
		}
	}
	/**
	 * Decodes the text image at full size and centres it the same way as addStickers; a file that
	 * fails to decode adds nothing.
	 */
	private void addImageFromFile(String textImgPath) {

		int[] center = null;
				Bitmap bitmap=BitmapFactory.decodeFile(textImgPath);
				if (bitmap != null) {
					EffectSticker sticker = new EffectSticker(bitmap, getResources());

					stickerView.addImage(sticker);
					
					center = new int[2];
					center[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
					center[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
					stickerView.applyPosition(this, true, center);

			stickerView.invalidate();
				}
	}

	@Override
	protected void onDestroy() {

		// Clears the image loader's disk and memory caches, which the sticker picker results
		// filled.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().stop();

		System.gc();
		super.onDestroy();
	}

	/**
	 * Brush listener callback. The new paint goes to the view first, then its values are copied
	 * into a fresh BrushSettings for the next color picker. A non-PaintObject argument would fail
	 * the cast after the view has already taken it.
	 */
	@Override
	public void onDrawingObjectChanged(Object paintObject) {
		if (paintObject != null) {
			stickerView.setDrawingObject(paintObject);
			drawingObject = (PaintObject) paintObject;
			brushColor = drawingObject.getColor();
			brushOpacity = drawingObject.getOpacity();
			brushSize = (int) drawingObject.getBrushSize();
			brushShape = drawingObject.getShape();
			brushEffect=drawingObject.getEffect();
			
			drawingSettings = new BrushSettings();

			drawingSettings.setColor(brushColor);
			drawingSettings.setOpacity(brushOpacity);
			drawingSettings.setBrushSize(brushSize);
			drawingSettings.setShape(brushShape);
			drawingSettings.setEffect(brushEffect);
		}
	}

	/**
	 * Children are hidden before their parent, so the whole subtree ends up GONE.
	 */
	private void hideViewTree(View view) {
		if (view instanceof ViewGroup) {
			int childCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < childCount; i++) {
				hideViewTree(((ViewGroup) view).getChildAt(i));
			}
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void showViewTree(View view) {
		if (view instanceof ViewGroup) {
			int childCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < childCount; i++) {
				showViewTree(((ViewGroup) view).getChildAt(i));
			}
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Runs on the UI thread once TemplateLoadTask has filled PathRegistry.paths. Each layout
	 * centre is mapped into view coordinates, and then, for every centre i, the centre of each
	 * path j that contains it is appended. When each centre lies only in its own path, the list
	 * matches path order one to one. The inner loop indexes paths by layout row, so there must be
	 * at least as many paths as rows.
	 */
	private void applyTemplate() {

		stickerView.setPathList(PathRegistry.paths);

		float[][] dimensions = CollageLayouts.getTemplateLayout(frameIndex);

		ArrayList<PointF> buttonList = new ArrayList<PointF>();

		if (dimensions != null) {
			for (int i = 0; i < dimensions.length; i++) {

				float cx = dimensions[i][0];
				float cy = dimensions[i][1];
				PointF point = new PointF();

				buttonList.add(stickerView.mapToBitmap(screenSize, cx, cy));

			}
		}
		addButtonList = new ArrayList<PointF>();
		for (int i = 0; i < buttonList.size(); i++) {

			for (int j = 0; j < buttonList.size(); j++) {
				Region region = new Region();
				RectF rect = new RectF();

				PathRegistry.paths.get(j).computeBounds(rect, true);
				region.setPath(PathRegistry.paths.get(j), new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
				if (region.contains((int) buttonList.get(i).x, (int) buttonList.get(i).y))
					addButtonList.add(buttonList.get(j));
			}

		}

		// The view needs the button list before the button page is set and before layoutPhotos
		// hides buttons for filled cells.
		stickerView.setAddButtonList(addButtonList);

		stickerView.setButtonPage(frameIndex);
		layoutPhotos();

		// Both the bar and the view start at 10, so what the bar shows matches what is drawn.
		paddingSeekBar.setProgress(10);

		stickerView.setBlockPadding(10);

	}

	/**
	 * Tiles the drawable across a bitmap the size of screenSize, so it must run after measuring.
	 * The cast requires a bitmap drawable. At 1080x1920 the ARGB_8888 result takes 1080*1920*4 =
	 * 8,294,400 bytes.
	 */
	protected Bitmap createTextureBitmap(int resid) {

		int w = screenSize.x;
		int h = screenSize.y;

		Rect r = new Rect(0, 0, w, h);
		Drawable firstLayerDrawable = getResources().getDrawable(resid);

		BitmapDrawable bmpdrawable = (BitmapDrawable) firstLayerDrawable;
		bmpdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		Bitmap texture = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(texture);

		firstLayerDrawable.setBounds(r);

		firstLayerDrawable.draw(c);

		return texture;
	}

	// Re-adds template images into the loaded paths, then centres stickers and text items.
	private void layoutPhotos() {
		// The list is copied before clearImages so the loop is not affected by the cleared view
		// list. Photos with a clip path are rebuilt into the paths in order, with the same cover
		// scale, until the paths run out. Photos with no clip path, and those beyond the path
		// count, are not added back.
		List<Object> images = new ArrayList<Object>(stickerView.getImages());
		int count = images.size();
		stickerView.clearImages();
		if (PathRegistry.paths != null && PathRegistry.paths.size() > 0) {
			int pathIndex = 0;
			for (int i = 0; pathIndex < PathRegistry.paths.size() && count > i; i++) {
				if (images.get(i) instanceof BitmapSticker) {
					BitmapSticker item = (BitmapSticker) images.get(i);
					Resources resources = getResources();
					if (item.getClipPath() != null) {
						Bitmap bitmap = item.getBitmap();
						BitmapSticker copy = new BitmapSticker(bitmap, resources);
						copy.setImagePath(item.getImagePath());
						RectF bounds = new RectF();
						PathRegistry.paths.get(pathIndex).computeBounds(bounds, true);
						float scale = bounds.width() / bitmap.getWidth();
						if (bitmap.getHeight() * scale < bounds.height()) {
							scale = bounds.height() / bitmap.getHeight();
						}
						copy.setScaleX(scale);
						copy.setScaleY(scale);
						copy.setFirstLoad(false);
						copy.setClipPath(PathRegistry.paths.get(pathIndex));
						stickerView.addImage(copy);
						RectF pathBounds = new RectF();
						PathRegistry.paths.get(pathIndex).computeBounds(pathBounds, true);
						stickerView.applyToLastItem(getBaseContext(), pathBounds);
						stickerView.hideAddButton(pathIndex);
						pathIndex++;
					}
				}
			}
		}
		stickerView.invalidate();
		for (int i = 0; i < count; i++) {
			if (images.get(i) instanceof EffectSticker) {
				EffectSticker item = (EffectSticker) images.get(i);
				if (item.isSticker()) {
					EffectSticker copy = new EffectSticker(item.getBitmap(), getResources());
					stickerView.addImage(copy);
					copy.setSelected(false);
					copy.setSticker(true);
					// Unlike addStickers, the point passed is the view centre itself, not a
					// top-left offset.
					int[] center = { stickerView.getWidth() / 2, stickerView.getHeight() / 2 };
					stickerView.applyPosition(this, true, center);
					stickerView.invalidate();
				} else if (item.isTextItem()) {
					EffectSticker copy = new EffectSticker(item.getBitmap(), getResources());
					stickerView.addImage(copy);
					copy.setSelected(false);
					copy.setTextItem(true);
					int[] center = { stickerView.getWidth() / 2, stickerView.getHeight() / 2 };
					stickerView.applyPosition(this, true, center);
					stickerView.invalidate();
				}
			}
		}
	}

	/**
	 * Shows the progress dialog, decodes imagePaths in the background and reports 1, or 0 when an
	 * exception stops the loop; 0 leads to a toast and finish(). It also switches the screen to
	 * free flow.
	 */
	class ImageLoadTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {

			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return loadImages(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onImagesLoaded(result);
		}

		protected Integer loadImages(Void... params) {
			if (imagePaths != null) {
				freeFlow = true;
				try {
					Bitmap image;
					Resources resources = getResources();
					for (int i = 0; i < imagePaths.size(); i++) {
						image = null;
						if (i < imagePaths.size()) {
							// Every photo is bounded to 300x300, whatever the view size.
							image = ImageUtils.decodeScaledBitmap(getBaseContext(), imagePaths.get(i), 300, 300);

						}
						BitmapSticker sticker = new BitmapSticker(image, resources);

						sticker.setImagePath(imagePaths.get(i));
						sticker.setHighlighted(false);
						sticker.setFirstLoad(true);
						// The view's list is drawn on the UI thread, so the sticker joins it there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stickerView.addImage(sticker);
								stickerView.applyToLastItem(getBaseContext(), (RectF) null);
							}
						});
					}

				} catch (Exception e) {
					return 0;
				}
			}

			return 1;
		}

		/**
		 * Any loop exception ends the screen, even if some photos were already added.
		 */
		protected void onImagesLoaded(Integer result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			if (result == 0) {
				Toast.makeText(StickerActivity.this, getString(R.string.unable_create_collage), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				stickerView.invalidate();
			}
		}
	}
	
	/**
	 * Clears the shared PathRegistry.paths on the UI thread, loads the template shape and builds
	 * new paths in the background, then applies them on the UI thread.
	 */
	private class TemplateLoadTask extends AsyncTask<Void, Void, Void> {

		private LoadingDialog loader;

		@Override
		protected void onPreExecute() {
			PathRegistry.paths.clear();
			if (loader == null) {
				loader = new LoadingDialog(StickerActivity.this);
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return prepareTemplate(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onTemplateReady(result);

		}

		protected Void prepareTemplate(Void... params) {
			// shapeIndex is the position of the frame id in regularShapeRawIds, or 0 if not
			// found. The shape drawable is resolved from that raw resource's name.
			int regularShapeId = CollageLayouts.regularShapeRawIds[shapeIndex];
			String pathName = getResources().getResourceName(regularShapeId);
			int shapeResId = getResources().getIdentifier(pathName, "drawable", getPackageName());
			TemplateImageHelper.loadTemplate(StickerActivity.this, shapeResId);
			
			// Paths are built for the measured drawing area, which is why the task starts only
			// from the layout listener.
			layouter.buildPaths(screenSize.x, screenSize.y, 480.0F, 600.0F);


			return null;
		}

		protected void onTemplateReady(Void result) {

			// The template is applied before the loader is dismissed, and the loader reference is
			// cleared so that it is not dismissed twice.
			applyTemplate();

			if (loader != null) {
				loader.dismiss();
				loader = null;
			}

			super.onPostExecute(result);

		}

	}

}
