/*
 * Shows a background bitmap, with an optional texture, fitted to the view, and draws on top of it
 * placed items, free-hand brush strokes and tappable buttons. The images list sets both paint
 * order and hit priority: non-overlay items are painted first, then strokes, then overlays, all
 * under one zoom and the image clip. In free-hand mode a touch DOWN builds a new stroke from the
 * settings that setDrawingObject copied, and UP pushes that stroke onto an undo list. Outside
 * free-hand mode, buttons are hit-tested first. Any other event goes to GestureHandler, which
 * calls back findObjectAt, reportLayout, startDrag, bringToFront and notifyTap. onDraw computes
 * imageRect and clipRect, which mapToBitmap and getClipRect later read, and setPathList must run
 * before buildButtons when button points are set.
 */
package com.km.photobox.path;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.DashBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.FurBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.RibbonBrush;
import com.km.drawonphotolib.brushes.ShadedBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.registry.PathRegistry;
import com.km.photobox.objects.ControlPoint2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the GestureHandler's TouchListener, so dragging, raising and tapping of entries in
 * images are driven by that handler through the overridden callbacks below.
 */
public class StickerViewPath extends View implements GestureHandler.TouchListener {
    /**
     * Holds margins, not a rectangle: left and right both get the horizontal margin and top and
     * bottom both get the vertical margin of the fitted image. left and right are written only
     * when the image is limited by the view height; otherwise they keep their earlier value, which
     * is 0 at start.
     */
    public RectF imageRect = new RectF();
    /**
     * Filled by buildButtons or lazily in onDraw. hideButton, showButton and findPathAt index this
     * list from 0, while each button's own index starts at 1.
     */
    public ArrayList<ControlPoint2> buttonItems = new ArrayList<ControlPoint2>();
    /**
     * Private copy of the points from setAddButtonList; each point becomes one button.
     */
    private ArrayList<PointF> addButtonPoints;
    Context context;
    /**
     * When true, onDraw neither builds nor draws buttons, but onTouchEvent still hit-tests them by
     * their own hidden flag.
     */
    public boolean hideButtons = false;
    boolean use3D = false;

    /**
     * Image given to every ControlPoint2 at creation, so it must be set before buttons are built.
     */
    private Bitmap buttonImage;
    private Point buttonPoint;

    //Free hand drawing objects
    private Brush brush;
    /**
     * Shapes from setPathList; buttonsBuilt in onDraw requires it non-null, and buildButtons
     * matches each button point to one of them.
     */
    private List<Path> pathList;
    /**
     * Drawn alone when no bitmap is set, or stretched over the bitmap in the same rectangle when
     * one is.
     */
    private Bitmap texture;

    /**
     * Last value passed to setBlockPadding.
     */
    private float blockPadding;
    /**
     * Stroke settings copied by setDrawingObject and applied to each new brush on ACTION_DOWN;
     * intensity is used only by the blur brush and density only by the spray, fur, sketch, shaded
     * and pattern brushes.
     */
    private int brushColor;
    private float brushIntensity;
    private int brushDensity;
    private int brushType;
    /**
     * Sent back with every button click so the listener can tell pages apart.
     */
    private int pageId;
    /**
     * Stops onDraw from rebuilding buttons on every frame; buildButtons also sets it, and nothing
     * shown resets it.
     */
    private boolean buttonsBuilt;

    /*
     * Flat list of the placed items
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Bounds of the combined paths, inset by 4 pixels; when set, every onDraw starts by clipping
     * to it.
     */
    private Rect pathBounds;

    /**
     * Receives this view as its listener and drives drags and taps for events that onTouchEvent
     * passes on.
     */
    private GestureHandler gestureHandler = new GestureHandler(this);
    private OnTapListener tapListener;
    private OnButtonClickListener buttonListener;
    /**
     * Copy of the latest gesture state, refreshed in startDrag and bringToFront and read by
     * drawGuides.
     */
    private GestureHandler.TouchState touchState = new GestureHandler.TouchState();
    private boolean showGuides = false;
    /**
     * The last StickerItem whose drag began; handleTouchUp reads it on ACTION_UP to swap contents.
     */
    private StickerItem selectedItem;
    /**
     * Bit flags for reportLayout: with 1, the flag before the average scale and the flag before
     * the angle are true and the flag before the separate scales is false; setting bit 2 flips the
     * first two.
     */
    private int alignFlags = 1;

    // Touch point overlay
    private Paint guidePaint = new Paint();
    /**
     * When true, onTouchEvent sends every event to the current brush and none to buttons or
     * gestures.
     */
    private boolean freeHandMode;
    /**
     * Finished strokes in drawing order; undo takes from the end.
     */
    private List<Brush> strokes = new ArrayList<Brush>();

    /**
     * Colour and width of brushPaint, which draws only freehandPath.
     */
    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    /**
     * Background image; while it is set, onDraw fits it to the view and derives clipRect from it.
     */
    private Bitmap bitmap;
    /**
     * Zoom around the canvas centre applied to items, strokes and overlays but not to the
     * background or buttons; 1 means no zoom.
     */
    private float scaleFactor=1;
    /**
     * Image rectangle in view pixels from the last onDraw with a bitmap; null before that.
     */
    private Rect clipRect;
    public Paint brushPaint;
    private int outlineWidth = 5;
    private int outlineColor = Color.WHITE;
    /**
     * Draws the outline of a button's matched path.
     */
    private Paint outlinePaint;

    /**
     * Public path drawn every frame with brushPaint above the strokes; this class only draws it.
     */
    public Path freehandPath;

    /**
     * Redo stack: undo pushes here, redo pops, and a new finished stroke empties it.
     */
    private ArrayList<Brush> undoneStrokes;


    /**
     * Every constructor ends up here, so the two paints, freehandPath and the redo list are always
     * created. A software layer is requested on API 11 and later, where layer types exist.
     */
    public StickerViewPath(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.context=context;
            brushPaint = new Paint();
            brushPaint.setStrokeWidth(brushSize);
            brushPaint.setAntiAlias(true);
            brushPaint.setDither(true);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setColor(drawColor);

            outlinePaint = new Paint();
            outlinePaint.setStrokeWidth(outlineWidth);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(outlineColor);
            outlinePaint.setStrokeCap(Paint.Cap.SQUARE);

            outlinePaint.setAntiAlias(true);
            outlinePaint.setDither(true);

            freehandPath = new Path();
            undoneStrokes = new ArrayList<Brush>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Chains through the two-argument constructor into the full one; setting the context and layer
     * type again here has no further effect.
     */
    public StickerViewPath(Context context) {
            this(context, null);
            this.context=context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Chains into the full constructor with no default style attribute.
     */
    public StickerViewPath(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
            this.context=context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Appends at the end, so the new entry is painted last within its pass and becomes the target
     * of applyClip, applyFilter and applyFrame.
     */
    public void addObject(Object o) {
            images.add(o);
    }

    /**
     * Loads the last entry of images, which must not be empty, and every entry must be a
     * StickerItem or a DrawableItem. With null bounds only a StickerItem is loaded, and a
     * DrawableItem is left as it is. With svgPath, a StickerItem also gets the path while a
     * DrawableItem gets the bounds only.
     */
    public void applyClip(Context context, RectF bounds, Path svgPath) {
        Resources res = context.getResources();
        int last = images.size();
        if (bounds == null) {
            if (images.get(last - 1) instanceof StickerItem) {
                ((StickerItem) (images.get(last - 1))).load(res);
            }
        } else {
            if (svgPath != null) {
                if (images.get(last - 1) instanceof StickerItem) {
                    ((StickerItem) (images.get(last - 1))).load(res, bounds, svgPath);
                } else {
                    ((DrawableItem) (images.get(last - 1))).load(res, bounds);
                }
            } else {
                if (images.get(last - 1) instanceof StickerItem) {
                    ((StickerItem) (images.get(last - 1))).load(res, bounds);
                } else {
                    ((DrawableItem) (images.get(last - 1))).load(res, bounds);
                }
            }
        }
    }

    /**
     * For a whole-image filter only the last entry is affected. Otherwise the effect goes to the
     * entry just before the first overlay. With no overlay it goes to the entry before the last
     * one, or to the first entry if it is at index 0; a DrawableItem takes no effect, so one found
     * at index 0 changes nothing. For example, [A, B, O] with O an overlay filters B, and [A, B]
     * filters A.
     */
    public void applyFilter(Context context, boolean wholeImage, int[] matrix) {
        // Throws IndexOutOfBoundsException when images is empty, because both branches reach an
        // entry by index.
        Resources res = context.getResources();
        int last = images.size();
        if (wholeImage) {
            if (images.get(last - 1) instanceof StickerItem) {
                ((StickerItem) (images.get(last - 1))).applyEffect(res, matrix);
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof StickerItem) {
                    if (((StickerItem) (images.get(i))).isOverlay() || images.size() == i + 1) {
                        if (i != 0) {
                            ((StickerItem) (images.get(i - 1))).applyEffect(res, matrix);
                        } else {
                            ((StickerItem) (images.get(i))).applyEffect(res, matrix);
                        }
                        break;
                    }
                } else {
                    // The entry before a DrawableItem that stops the scan is cast to StickerItem,
                    // so it must be one.
                    if (((DrawableItem) (images.get(i))).isOverlay() || images.size() == i + 1) {
                        if (i != 0) {
                            ((StickerItem) (images.get(i - 1))).applyEffect(res, matrix);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Must be set before any tap, because notifyTap calls it without a null check.
     */
    public void setOnTapListener(OnTapListener listener) {
            this.tapListener = listener;
    }

    /**
     * @return Returns true if the touch event is handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            // In free-hand mode every event is consumed here, so buttons and gestures see nothing.
            if(freeHandMode) {
                switch (event.getAction()) {

                    // A new brush object is made for each stroke, so strokes already finished keep
                    // their own settings. The web and ribbon brushes get the current view size. If
                    // brushType matches no style, brush is not replaced; it is normally null after
                    // UP or setDrawingObject, so MOVE and UP then do nothing.
                    case MotionEvent.ACTION_DOWN:
                        if (brushType == BrushStyles.PEN) {
                            brush = new PenBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.MARKER) {
                            brush = new MarkerBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.NEON) {
                            brush = new NeonBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.HIGHLIGHTER) {
                            brush = new HighlighterBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.WEB) {
                            brush = new WebBrush(getWidth(), getHeight());
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.RIBBON) {
                            brush = new RibbonBrush(getWidth(), getHeight());
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.BLUR) {
                            brush = new BlurBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.setIntensity(brushIntensity);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.DASH) {
                            brush = new DashBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.DOT) {
                            brush = new DotBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.EMBOSS) {
                            brush = new EmbossBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.CHALK) {
                            brush = new ChalkBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.CALLIGRAPHY) {
                            brush = new CalligraphyBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.GLOW) {
                            brush = new GlowBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.SPRAY) {
                            brush = new SprayBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.setDensity(brushDensity);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.FUR) {
                            brush = new FurBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.setDensity(brushDensity);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.SKETCH) {
                            brush = new SketchBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.setDensity(brushDensity);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.SHADED) {
                            brush = new ShadedBrush();
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.setDensity(brushDensity);
                            brush.handleTouch(event);
                        } else if (brushType == BrushStyles.PATTERN) {
                            brush = new PatternBrush(context);
                            brush.setColor(brushColor);
                            brush.setSize(brushSize);
                            brush.setDensity(brushDensity);
                            brush.setStrokeCap(Paint.Cap.ROUND);
                            brush.handleTouch(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves that arrive without a live brush are ignored.
                        if (brush != null) {
                            brush.handleTouch(event);
                        }
                        break;
                    // The stroke is added to the undo list before its final point is handled, and
                    // a new stroke empties the redo list. Clearing brush then stops onDraw from
                    // drawing it a second time as the live stroke.
                    case MotionEvent.ACTION_UP:
                        if (brush != null) {
                            strokes.add(brush);
                            undoneStrokes.clear();
                            brush.handleTouch(event);
                            brush = null;
                        }
                        break;
                }
                // Redraws after each event so the live stroke follows the finger.
                invalidate();
                return true;
            }else{
                // Hit-tests the buttons with view coordinates. The first visible hit
                // consumes the DOWN, so no drag starts, and buttonListener must be set whenever
                // buttons exist.
                if (event.getAction()== MotionEvent.ACTION_DOWN){
                    float x=event.getX();
                    float y=event.getY();
                    for ( int i=0;i<buttonItems.size();i++){
                        ControlPoint2 b=buttonItems.get(i);
                        if (b!=null)
                            if (b.isHit(x, y) &&!b.hidden) {
                                buttonListener.onButtonClick(pageId,b.index);
                                return true;
                            }
                    }

                }
            }
            // On ACTION_UP the content swap runs first; every event not consumed above, UP
            // included, then goes to the gesture handler, whose result is returned.
            handleTouchUp(event);
            return gestureHandler.onTouchEvent(event);
    }

    /**
     * Paints in this order: the optional path clip, the fitted background, the buttons, then the
     * zoomed items, strokes and overlays, and finally the touch guides.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The matching restore is reached only when a bitmap is set. Then it also removes the
            // image clip, so buttons are drawn unclipped; without a bitmap, everything stays
            // inside pathBounds.
            if (pathBounds!=null){
                canvas.save();
                canvas.clipRect(pathBounds);
            }
        if (bitmap==null){
            if (texture!=null) {
                // Fits the texture to the view width and centres it vertically, or to the height
                // if it would be too tall. For example, 2000x1000 in a 400x400 view gives height
                // 200 and top margin 100. 1000x2000 gives height 800, over 400, so it becomes 200
                // wide with left margin 100 and top 0.
                float aspectRatio=((texture.getWidth()*1f/(texture.getHeight()*1f))*1f);
                float newHeight=(getWidth()*1f)/aspectRatio;
                float newWidth= getWidth();
                imageRect.top=(getHeight()-newHeight)/2;
                imageRect.bottom=(getHeight()-newHeight)/2;
                if (newHeight>(getHeight()*1f)){
                    newHeight= getHeight();
                    newWidth=(getHeight()*1f)*aspectRatio;
                    imageRect.left=(getWidth()-newWidth)/2;
                    imageRect.right=(getWidth()-newWidth)/2;
                    imageRect.top=0;
                    imageRect.bottom=0;
                }
                Rect newRect=new Rect((int)imageRect.left,(int)imageRect.top,(int)(newWidth+imageRect.left),(int)(newHeight+imageRect.top));
                canvas.drawBitmap(texture,null,newRect,null);
            }
        }
        if (bitmap!=null) {
            // Same fit for the bitmap, for example 1000x1000 in a 400x380 view: width-fit height
            // 400 exceeds 380, so height 380, width 380, left and right margins 10, top 0, giving
            // clipRect (10, 0, 390, 380).
            float aspectRatio=((bitmap.getWidth()*1f/(bitmap.getHeight()*1f))*1f);
            float newHeight=(getWidth()*1f)/aspectRatio;
            float newWidth=getWidth();
            imageRect.top=(getHeight()-newHeight)/2;
            imageRect.bottom=(getHeight()-newHeight)/2;
            if (newHeight>(getHeight()*1f)){
                newHeight= getHeight();
                newWidth=(getHeight()*1f)*aspectRatio;
                imageRect.left=(getWidth()-newWidth)/2;
                imageRect.right=(getWidth()-newWidth)/2;
                imageRect.top=0;
                imageRect.bottom=0;
                Log.e("View",getHeight()+" height : newHeight"+newHeight);
            }
                // Stored for getClipRect and the later item clip. Without pathBounds there was no
                // save, so this clip also limits the buttons drawn next.
                clipRect=new Rect((int)imageRect.left,(int)imageRect.top,(int)(newWidth+imageRect.left),(int)(newHeight+imageRect.top));
            canvas.clipRect(clipRect);
            canvas.drawBitmap(bitmap,null,clipRect,null);
            if (texture!=null)
                canvas.drawBitmap(texture,null,clipRect,null);
            if (pathBounds!=null){
                canvas.restore();

            }
            // Lazy build runs once, only with a bitmap, visible buttons, points and pathList all
            // present. Unlike buildButtons it attaches no path, so these buttons get no outline.
            if (!hideButtons && !buttonsBuilt) {
                if (addButtonPoints != null && pathList != null) {
                    for (int i = 0; i < addButtonPoints.size(); i++) {
                        ControlPoint2 b = new ControlPoint2(buttonImage, addButtonPoints.get(i).x, addButtonPoints.get(i).y);
                        // Button index is 1-based and is what OnButtonClickListener receives.
                        // total is the number of buttons.
                        b.index = (i + 1);
                        b.total = (addButtonPoints.size());

                        buttonItems.add(b);
                    }
                    buttonsBuilt = true;
                }
            }
        }
        // Buttons are drawn before the items, so items and strokes painted later cover them.
        if (!hideButtons) {
            for (int i = 0; i < buttonItems.size(); i++) {
                if (!buttonItems.get(i).hidden) {
                    buttonItems.get(i).draw(canvas);
                    if (buttonItems.get(i).getPath()!=null)
                        canvas.drawPath(buttonItems.get(i).getPath(), outlinePaint);
                }
            }
        }

            // Items, strokes and overlays share one zoom around the canvas centre and the image
            // clip, so they stay aligned with the bitmap; before a bitmap is set there is no clip.
            int size = images.size();
            canvas.save();
            // Scales about the centre: on a 400x400 canvas with factor 2, a point at (300, 200)
            // lands at (400, 200).
            canvas.scale(scaleFactor,scaleFactor,canvas.getWidth()/2,canvas.getHeight()/2);
            if (clipRect!=null)
                canvas.clipRect(clipRect);

            // First pass: non-overlay entries in list order, so a later entry covers an earlier
            // one.
            for (int i = 0; i < size; i++) {
                if (images.get(i) instanceof DrawableItem) {
                    DrawableItem item = (DrawableItem) images.get(i);
                    if (!item.isOverlay())
                        item.draw(canvas);
                } else if (images.get(i) instanceof StickerItem) {
                    if (!((StickerItem) (images.get(i))).isOverlay()) {
                        StickerItem item = (StickerItem) images.get(i);
                        item.draw(canvas);
                    }
                }
            }


            // Finished strokes go above the non-overlay items in the order they were made, with
            // the live brush drawn last.
            for (Brush b:strokes) {
                b.draw(canvas);
            }
            if (brush!=null)
                brush.draw(canvas);

            canvas.drawPath(freehandPath, brushPaint);

            // Second pass: overlay stickers and overlay DrawableItems are painted above the
            // strokes and the non-overlay items.
            for (int i = 0; i < size; i++) {
                if (images.get(i) instanceof DrawableItem) {
                    DrawableItem item = (DrawableItem) images.get(i);
                    if (item.isOverlay())
                        item.draw(canvas);
                } else if (images.get(i) instanceof StickerItem) {
                    if ((((StickerItem) (images.get(i))).isOverlay())) {
                        StickerItem item = (StickerItem) images.get(i);
                        item.draw(canvas);
                    }
                }

            }

            // Removes the zoom and image clip so the guides are drawn in plain view coordinates.
            canvas.restore();
            if (showGuides) {
                drawGuides(canvas);
            }
    }

    /**
     * Draws only during multi-touch. It draws a green circle for each of at most two touch points,
     * with radius pressure times 40, so pressure 0.5 gives 20 pixels, and then a line joining them
     * when there are two.
     */
    private void drawGuides(Canvas canvas) {
            if (touchState.isMultiTouch()) {
                guidePaint.setColor(0xff00ff00);
                guidePaint.setStrokeWidth(1);
                guidePaint.setStyle(Paint.Style.STROKE);
                guidePaint.setAntiAlias(true);
                float[] x = touchState.getXs();
                float[] y = touchState.getYs();
                float[] pressures = touchState.getPressures();
                int count = Math.min(touchState.getPointCount(), 2);
                for (int index = 0; index < count; index++) {
                    canvas.drawCircle(x[index], y[index], pressures[index] * 20.0f * 2, guidePaint);
                }
                if (count == 2) {
                    guidePaint.setStrokeWidth(2);
                    canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
                }
            }
    }

    /**
     * Only a non-overlay item is cleared after the swap attempt; an overlay stays in selectedItem
     * until the next drag replaces it.
     */
    private void handleTouchUp(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectedItem != null) {
                    if (!selectedItem.isOverlay()) {
                        int eventx= (int) event.getX();
                        int eventy= (int) event.getY();
                        selectItemAt(selectedItem, eventx,eventy);
                        selectedItem = null;
                    }
                }
            }
    }

    /**
     * Casts every entry to StickerItem, so images must hold only stickers here. The first other
     * non-overlay sticker whose cell bounds and filled clip path both contain (x, y) swaps content
     * with item. Path bounds are truncated to int when the region is built.
     */
    public void selectItemAt(StickerItem item, int x,int y) {
        for (int i = 0; i < images.size(); i++) {
            if (!(((StickerItem) (images.get(i))).isOverlay())) {
                if (item != images.get(i)) {
                    if (((StickerItem) images.get(i)).getCellBounds().contains(x, y)) {
                        Region region = new Region();
                        RectF bounds = new RectF();
                        Path path = ((StickerItem) images.get(i)).getClipPath();
                        path.computeBounds(bounds, true);
                        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
                        if (region.contains(x, y)) {
                            swapItems(item, (StickerItem) images.get(i));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only bitmaps and image paths trade places; each item keeps its cell and is refitted to it.
     */
    public void swapItems(StickerItem item1, StickerItem item2) {
        Bitmap bmp1 = item1.getBitmap();
        String path=item1.getImagePath();
        item1.setBitmap(item2.getBitmap());
        item1.setImagePath(item2.getImagePath());
        fitItem(getResources(), item1);
        item2.setBitmap(bmp1);
        item2.setImagePath(path);
        fitItem(getResources(), item2);
        invalidate();

    }

    /**
     * Scales so the bitmap covers the cell. For a 200x100 cell and a 400x400 bitmap, the width
     * ratio of 0.5 already gives height 200 of at least 100, so the ratio is 0.5. For a 100x200
     * cell, 0.25 gives 100 of less than 200, so the height ratio of 0.5 is used.
     */
    private void fitItem(Resources res, StickerItem item) {
        if (!item.isOverlay()) {
            RectF rect = item.getCellBounds();
            float bitmapWidth = item.getBitmap().getWidth();
            float bitmapHeight = item.getBitmap().getHeight();
            float widthRatio = rect.width() / bitmapWidth;
            float heightRatio = rect.height() / bitmapHeight;
            float ratio = widthRatio;
            if (bitmapHeight * widthRatio < rect.height()) {
                ratio = heightRatio;
            }
            item.scaledToFit = true;
            item.placeImage(res, rect.centerX(), rect.centerY(), ratio);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
            buttonListener=listener;
    }

    /**
     * Hit priority is any DrawableItem, overlay or not, then overlay stickers, then other
     * stickers. Within each group the scan runs from the end of the list, so the topmost entry
     * wins, and null means nothing was hit.
     */
    @Override
    public Object findObjectAt(GestureHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();

        int count = images.size();
        for (int i = count - 1; i >= 0; i--) {
            Object item = images.get(i);
            if (item instanceof DrawableItem ) {
                if (((DrawableItem) item).containsPoint(x, y)) {
                    return item;
                }
            }
        }
        for (int i = count - 1; i >= 0; i--) {
            Object item = images.get(i);
            if (item instanceof StickerItem && (((StickerItem) item).isOverlay())) {
                if (((StickerItem) item).containsPoint(x, y)) {
                    return item;
                }
            }
        }

        for (int i = count - 1; i >= 0; i--) {
           Object item = images.get(i);
            if (item instanceof StickerItem && !(((StickerItem) item).isOverlay())) {

                if (((StickerItem) item).containsPoint(x, y)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Both item kinds report centre, angle, separate scales and their average, for example scaleX
     * 1 and scaleY 2 give 1.5, together with flags taken from alignFlags.
     */
    @Override
    public void reportLayout(Object item, StickerItem.ItemLayoutCallback cb) {
        if (item instanceof DrawableItem) {
            DrawableItem dItem = (DrawableItem) item;
            cb.set(dItem.getCenterX(), dItem.getCenterY(), (alignFlags & 2) == 0, (dItem.getScaleX() + dItem.getScaleY()) / 2.0f,
                    (alignFlags & 2) != 0, dItem.getScaleX(), dItem.getScaleY(), (alignFlags & 1) != 0, dItem.getAngle());
        } else if (item instanceof StickerItem) {
            StickerItem sticker = (StickerItem) item;
            cb.set(sticker.getCenterX(), sticker.getCenterY(), (alignFlags & 2) == 0, (sticker.getScaleX() + sticker.getScaleY()) / 2.0f, (alignFlags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(), (alignFlags & 1) != 0, sticker.getAngle());
        } else {
            StickerItem sticker = (StickerItem) item;
            cb.set(sticker.getCenterX(), sticker.getCenterY(), (alignFlags & 2) == 0, (sticker.getScaleX() + sticker.getScaleY()) / 2.0f, (alignFlags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(), (alignFlags & 1) != 0, sticker.getAngle());
        }
    }

    /**
     * Copies the touch state for the guides. A sticker is remembered so that lifting the finger
     * can swap it, and the view redraws only when the layout was applied.
     */
    @Override
    public boolean startDrag(Object item, StickerItem.ItemLayoutCallback cb, GestureHandler.TouchState touchState) {
            this.touchState.set(touchState);
            boolean result;
            if (item instanceof StickerItem) {
                result = ((StickerItem) item).applyLayout(cb);
                selectedItem = (StickerItem) item;
            } else {
                result = ((DrawableItem) item).applyLayout(cb);
            }
            if (result) {
                invalidate();
            }
            return result;
    }

    /**
     * Moving the item to the end paints it last in its pass and makes it hit first. It also
     * becomes the target of applyClip, applyFilter and applyFrame; a null item only causes a
     * redraw.
     */
    @Override
    public void bringToFront(Object item, GestureHandler.TouchState touchState) {
            this.touchState.set(touchState);
            if (item != null) {
                images.remove(item);
                images.add(item);
            }
            invalidate();
    }

    @Override
    public void notifyTap(Object item, GestureHandler.TouchState touchState) {
            // Position is always -1 for object taps.
            tapListener.onObjectTap(item, touchState,-1);
    }

    public interface OnTapListener {

        public void onObjectTap(Object item, GestureHandler.TouchState touchState,int position);
    }

    /**
     * Always returns 0; imageRect and clipRect change only at the next onDraw.
     */
    public int setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            invalidate();
            return 0;
    }

    /**
     * Buttons already built keep the image they were created with.
     */
    public void setButtonImage(int pageId, Bitmap buttonImage, Point point) {
            this.pageId=pageId;
            this.buttonImage=buttonImage;
            this.buttonPoint=point;
    }

    /**
     * Maps the point (bitmapX, bitmapY) of the bitmap to the view of size viewSize, where the
     * bitmap is shown inside imageRect's margins. Needs a bitmap to be set. The shown size is
     * truncated to int. For example, left 0, top 90, a 1000x1000 bitmap, view 400x380 and the
     * bitmap point (500, 500) give x = 400/1000×500 = 200 and y = (380−180)/1000×500+90 = 190.
     */
    public PointF mapToBitmap(Point viewSize,float bitmapX,float bitmapY) {
        PointF mapped=new PointF();
        Bitmap b = getBitmap();
        float x = viewSize.x;
        float y = viewSize.y;
        int bHeight = b.getHeight();
        int bWidth = b.getWidth();

        // Uses the margins from the last onDraw, so the result matches only after a draw with the
        // current bitmap at this view size.
        int shownWidth = (int) (x -(imageRect.left*2f));
        int shownHeight = (int) (y -(imageRect.top*2f));

        float mappedX = ((shownWidth * 1f) / bWidth)*bitmapX+imageRect.left;

        float mappedY = ((shownHeight * 1f) / bHeight)*bitmapY+imageRect.top;
        mapped.x=mappedX;
        mapped.y=mappedY;
        return mapped;
    }

    public Bitmap getBitmap() {

        return bitmap;
    }

    /**
     * Returns the live list, so changes by the caller alter drawing and hit-testing directly.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    public Bitmap getTexture() {
        return texture;
    }

    /**
     * Does not invalidate; the texture shows at the next redraw.
     */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    public void removeObject(Object sticker) {
        images.remove(sticker);
        invalidate();
    }

    /**
     * Position is 0-based in buttonItems and must be in range, or get throws
     * IndexOutOfBoundsException.
     */
    public void hideButton(int i) { buttonItems.get(i).hidden=true;
    }
    public void showButton(int i) {
        buttonItems.get(i).hidden=false;
    }

    public void setFreHandDrawMode(boolean freHandDrawMode) {
            this.freeHandMode = freHandDrawMode;
    }

    /**
     * Also sets the size for new brush strokes until setDrawingObject overwrites it.
     */
    public void setBrushSize(int brushSize){
            this.brushSize=brushSize;
            brushPaint.setStrokeWidth(this.brushSize);
            invalidate();
    }

    /**
     * Affects only brushPaint and freehandPath; brush strokes use brushColor from
     * setDrawingObject.
     */
    public void setDrawColor(int drawColor) {
            this.drawColor=drawColor;
            brushPaint.setColor(this.drawColor);
            invalidate();
    }

    /**
     * For example, strokes [a, b] become [a] with b on the redo stack, and redo restores [a, b]; a
     * stroke finished in between empties that stack.
     */
    public void undo() {

            if (strokes.size()>0) {
                undoneStrokes.add(strokes.remove(strokes.size() - 1));
                invalidate();
            }
    }

    public void redo() {
            if (undoneStrokes.size()>0){
                strokes.add(undoneStrokes.remove(undoneStrokes.size()-1));
                invalidate();
        }
    }

    /**
     * o must be a Brush, or the cast throws. Only its settings are kept; brush is cleared, so a
     * stroke in progress is dropped and the next DOWN creates a new instance.
     */
    public void setDrawingObject(Object o) {
            brush = (Brush) o;
            brushColor = brush.getColor();
            brushSize = brush.getSize();
            brushIntensity = brush.getIntensity();
            brushDensity = brush.getDensity();
            brushType = brush.getStyle();
            brush = null;
    }

    public float getBlockPadding() {
            return blockPadding;
    }

    /**
     * Applies to non-overlay stickers before storing the value, and does not redraw.
     */
    public void setBlockPadding(float padding) {
        Log.e("pad",(padding-blockPadding)+" "+padding+" "+blockPadding);
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) instanceof StickerItem) {
                if (!((StickerItem) (images.get(i))).isOverlay()) {
                    ((StickerItem) (images.get(i))).setPadding(padding);
                }
            }
        }
        blockPadding = padding;
    }

    /**
     * Takes effect at the next redraw; touch coordinates are used as given.
     */
    public void setScaleFactor(float zoom) {
            scaleFactor=zoom;
    }

    /**
     * paths must be non-null. pathBounds becomes the combined bounds of all paths and clips every
     * later draw.
     */
    public void setPathList(List<Path> paths) {
            pathList = paths;
            Path combined = new Path();
        for (int i = 0; i < pathList.size(); i++) {
            combined.addPath(pathList.get(i));
        }
            RectF bounds = new RectF();
            combined.computeBounds(bounds, true);
            pathBounds = new Rect((int) (bounds.left), (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            // Shrinks 4 pixels per side, so bounds (0, 0, 400, 400) become (4, 4, 396, 396).
            pathBounds.inset(4, 4);

            invalidate();
    }

    /**
     * Does not reset buttonsBuilt, so buttons already built stay until buildButtons replaces them.
     */
    public void setAddButtonList(ArrayList<PointF> addButtonPoints) {
            this.addButtonPoints=new ArrayList<>(addButtonPoints);
            invalidate();
    }

    /**
     * Each point becomes a button with a 1-based index, linked to the first path in pathList whose
     * filled region contains it. pathList must be set when points exist, and the old buttons are
     * replaced wholesale, leaving none when no points were given.
     */
    public void buildButtons(int pageNo) {
            pageId=pageNo;
            List<ControlPoint2> newButtons=new ArrayList<ControlPoint2>();
        if ( addButtonPoints!=null){
            for (int i = 0; i < addButtonPoints.size(); i++) {
                ControlPoint2 b = new ControlPoint2(buttonImage, addButtonPoints.get(i).x, addButtonPoints.get(i).y);
                b.index = (i + 1);
                b.total = (addButtonPoints.size());
                for (int j=0;j<pathList.size();j++) {
                    Region region = new Region();
                    RectF bounds = new RectF();
                    pathList.get(j).computeBounds(bounds, true);
                    region.setPath(pathList.get(j), new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
                    if (region.contains((int) b.x, (int) b.y)) {
                        b.setPath(pathList.get(j));
                        break;
                    }
                }
                newButtons.add(b);
            }

        }
        buttonItems.clear();
        buttonItems.addAll(newButtons);
        buttonsBuilt=true;
        invalidate();
    }

    /**
     * Does not redraw.
     */
    public void clearObjects() {
            images.clear();
    }

    /**
     * Same rules as applyClip without a path: the list must not be empty, and with a null rect a
     * DrawableItem is left unloaded.
     */
    public void applyFrame(Context context, RectF rect) {
        Resources res = context.getResources();
        int last = images.size();
        if (rect == null) {

            if (images.get(last - 1) instanceof StickerItem) {
                ((StickerItem) (images.get(last - 1))).load(res);
            }
        } else {
            if (images.get(last - 1) instanceof StickerItem) {
                ((StickerItem) (images.get(last - 1))).load(res, rect);
            } else {
                ((DrawableItem) (images.get(last - 1))).load(res, rect);
            }
        }
    }

    /**
     * pos is 0-based. It searches the shared PathRegistry.paths rather than pathList and returns
     * the first path whose filled region holds the button point. It returns null if pos is out of
     * range or no path contains it.
     */
    public Path findPathAt(int pos) {
            if ( buttonItems!=null && buttonItems.size()>pos){
                ControlPoint2 b=buttonItems.get(pos);
                for (int i=0;i<PathRegistry.paths.size();i++) {
                    Region region = new Region();
                    RectF bounds = new RectF();
                    PathRegistry.paths.get(i).computeBounds(bounds, true);
                    region.setPath(PathRegistry.paths.get(i), new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
                    if (region.contains((int) b.x, (int)b.y)) {
                        return PathRegistry.paths.get(i);
                    }
                }
            }
            return null;
    }

    public boolean is3DEnabled() {
        return use3D;
    }

    /**
     * Casts each entry to StickerItem, so images must hold only stickers when this is called.
     */
    public void set3DEnabled(boolean enabled) {
        for (int i=0;i<images.size();i++){
            StickerItem item=(StickerItem) images.get(i);
            item.set3DEnabled(enabled);
        }
        use3D=enabled;
        invalidate();
    }

    /**
     * Null until onDraw has run with a bitmap.
     */
    public Rect getClipRect() {
            return clipRect;
    }

    /**
     * pos is the button's 1-based index.
     */
    public interface OnButtonClickListener{
        public void onButtonClick(int pageId,int pos);
    }
}
