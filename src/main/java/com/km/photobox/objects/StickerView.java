/*
 * Composes one collage page as an Android view: it fits a source bitmap and optional texture into
 * the view, then draws a mixed list of photo, shape and effect stickers, tappable add buttons and
 * free-hand brush strokes in fixed layers. Touches go one of two ways. In free-hand mode each
 * gesture builds a new Brush and adds it to an undo/redo history. Otherwise add buttons are
 * hit-tested first, and the rest passes to a TouchHandler that calls back findItemAt, moveItem,
 * reportItemBounds, transformItem and notifyTouchEnd here. The images list is the shared state:
 * its order sets drawing and hit priority, and dropping a dragged photo on another framed photo
 * swaps their bitmaps.
 */
package com.km.photobox.objects;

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
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.FurBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.GradientBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.RibbonBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushstyles.BrushStyle;
import com.km.photobox.collage.TouchHandler;
import com.km.photobox.collage.TouchHandler.TouchInfo;
import com.km.photobox.collage.TouchHandler.TouchListener;
import com.km.photobox.objects.EffectSticker;
import com.km.photobox.objects.BitmapSticker.TransformCallback;
import com.km.registry.PathRegistry;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements TouchListener
{

    /**
     * Draws brushPath on every frame; setBrushSize and setDrawColor update its width and colour.
     */
    public Paint brushPaint;
    /**
     * Public; drawn with brushPaint on every frame, after the brush strokes and before shape and
     * effect stickers.
     */
    public Path brushPath;
    /**
     * Position i holds the button whose index is i + 1, so hideAddButton and showAddButton take
     * the 0-based position while the click listener receives the 1-based index.
     */
    public ArrayList<ControlPoint2> addButtons;
    /**
     * Its left and top hold the letterbox offsets of the fitted bitmap and are recomputed on each
     * onDraw, so mapToBitmap sees the values from the last drawn frame.
     */
    public RectF displayRect;
    Context context;
    /**
     * Mixed list of BitmapSticker, ShapeSticker and EffectSticker items; later entries draw above
     * earlier ones of the same layer and win hit-tests.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Null until setPathList is called; afterwards the background is clipped to it.
     */
    private Rect clipBounds;
    private Rect imageRect;
    private TouchHandler touchHandler = new TouchHandler(this);
    private TouchInfo touchInfo = new TouchInfo();
    private boolean showTouchPoints = false;
    /**
     * Only bit 1 is set, so reportItemBounds passes true alongside the angle, and with bit 2 clear
     * it passes true with the averaged scale and false with the separate x and y scales.
     */
    private int transformFlags = 1;
    private Paint touchPaint = new Paint();// use to show touch points
    private OnTapListener onTapListener;
    private OnButtonClickListener onButtonClickListener;
    private Bitmap bitmap;// source image
    private Bitmap texture;// texture used for background
    private Bitmap frame;
    private Bitmap addButtonBitmap;
    private Point viewSize;
    /**
     * Stops onDraw from appending the add buttons again on later frames; setButtonPage also sets
     * it after rebuilding the list itself.
     */
    private boolean buttonsBuilt = false;
    private int pageId;
    private int blockPadding;
    private int cornerRadius;
    private List<Path> pathList;
    private ArrayList<PointF> addButtonPoints;
    private boolean freeHandDrawMode;
    private Brush brush;
    /**
     * Finished strokes in drawing order; undo pops the last one onto redoStack, and any new stroke
     * clears redoStack.
     */
    private List<Brush> completedStrokes = new ArrayList<Brush>();
    private ArrayList<Brush> redoStack;
    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    private int outlineWidth = 5;
    /**
     * brushParam, brushType, brushColor and brushDensity are copied from a template brush by
     * setDrawingObject and applied to each new brush on ACTION_DOWN.
     */
    private float brushParam;
    private int outlineColor = Color.WHITE;
    public boolean addButtonsHidden = false;
    private int brushType, brushColor, brushDensity;
    /**
     * Zoom applied about the canvas centre to stickers, buttons and strokes, but not to the
     * background texture.
     */
    private float scaleFactor = 1.f;
    /**
     * The photo most recently transformed by a drag; on ACTION_UP it is the one swapped into the
     * frame under the finger.
     */
    private BitmapSticker selectedSticker;
    private Paint outlinePaint;
    boolean threeDEnabled = false;

    /**
     * All constructors end here, so both paints and the redo list exist before any other method
     * runs.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        addButtons = new ArrayList<ControlPoint2>();
        displayRect = new RectF();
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

        brushPath = new Path();

        redoStack = new ArrayList<Brush>();
        // On API 11 and later the view is put on a software layer; the two shorter constructors
        // repeat the same call after delegating here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public StickerView(Context context)
    {
        // Chains through the two-argument constructor to the three-argument one with defStyle 0.
        this(context, null);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public StickerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void addImage(Object bitmapSticker)
    {
        images.add(bitmapSticker);
    }

    /**
     * The list must not be empty. A null rect resets the last photo to its default size. With a
     * rect, the last item must be a BitmapSticker or ShapeSticker, because any other type reaches
     * the ShapeSticker cast.
     */
    public void applyToLastItem(Context context, RectF rect)
    {
        Resources res = context.getResources();
        int size = images.size();
        if (rect == null)
        {
            if (images.get(size - 1) instanceof BitmapSticker)
            {
                ((BitmapSticker) images.get(size - 1)).resetSize(res);
            }
        }
        else
        {
            if (images.get(size - 1) instanceof BitmapSticker)
            {
                ((BitmapSticker) images.get(size - 1)).setBounds(res, rect);
            }
            else
            {
                ((ShapeSticker) images.get(size - 1)).setBounds(res, rect);
            }
        }
    }

    /**
     * With lastItemOnly the list must not be empty. Otherwise the loop stops at the first sticker
     * that is selected or last, and places it if it is an EffectSticker; photos are skipped.
     * position is the item's new top-left corner, {left, top}.
     */
    public void applyPosition(Context context, boolean lastItemOnly, int[] position)
    {
        Resources res = context.getResources();
        int size = images.size();
        if (lastItemOnly)
        {
            if (images.get(size - 1) instanceof EffectSticker)
            {
                ((EffectSticker) images.get(size - 1)).placeTopLeftAt(res, position);
            }
        }
        else
        {
            for (int i = 0; i < images.size(); i++)
            {
                if (images.get(i) instanceof EffectSticker)
                {
                    // A selected item stops the loop before any later one; with [unselected
                    // effect, selected shape, effect] the loop returns at the shape and nothing is
                    // placed.
                    if (((EffectSticker) images.get(i)).isSelected() || images.size() == i + 1)
                    {
                        ((EffectSticker) images.get(i)).placeTopLeftAt(res,
                                position);
                        return;
                    }
                }
                else if (images.get(i) instanceof ShapeSticker)
                {
                    if (((ShapeSticker) images.get(i)).isSelected() || images.size() == i + 1)
                    {
                        return;
                    }
                }
            }
        }
    }

    public void setOnTapListener(OnTapListener onTapListener)
    {
        this.onTapListener = onTapListener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // restrict drawing to the bounds of the path list
        if (clipBounds != null)
        {
            canvas.save();
            canvas.clipRect(clipBounds);
        }

        if (bitmap != null && texture != null)
        {
            float aspectRatio = ((texture.getWidth() * 1.f) / texture.getHeight()) * 1.f;
            float rectHeight = (getWidth() * 1.f) / aspectRatio;
            displayRect.top = (getHeight() - rectHeight) / 2;
            displayRect.bottom = (getHeight() - rectHeight) / 2;
            if (rectHeight > 1.f * getHeight())
            {
                float rectWidth = aspectRatio * 1.f * getHeight();
                displayRect.left = (getWidth() - rectWidth) / 2;
                displayRect.right = (getWidth() - rectWidth) / 2;
                displayRect.top = 0;
                displayRect.bottom = 0;
            }
        }

        // Fits the bitmap to the view width and centres it vertically. For example, a 1000x500
        // bitmap in a 1080x1920 view gives a height of 540 and a top of 690. If that height
        // overflows, it fits to the height instead: a 500x1000 bitmap gives a width of 960 and a
        // left of 60.
        if (bitmap != null)
        {
            float aspectRatio = ((bitmap.getWidth() * 1.f) / bitmap.getHeight()) * 1.f;
            float rectHeight = (getWidth() * 1.f) / aspectRatio;
            float rectWidth = 1.f * getWidth();
            displayRect.left = 0;
            displayRect.right = 0;
            displayRect.top = (getHeight() - rectHeight) / 2;
            displayRect.bottom = (getHeight() - rectHeight) / 2;
            if (rectHeight > 1.f * getHeight())
            {
                rectHeight = 1.f * getHeight();
                rectWidth = aspectRatio * 1.f * getHeight();
                displayRect.left = (getWidth() - rectWidth) / 2;
                displayRect.right = (getWidth() - rectWidth) / 2;
                displayRect.top = 0;
                displayRect.bottom = 0;
            }
            // imageRect is only assigned here; until a bitmap is set the items below are not
            // clipped to it. getClipRect returns this same rectangle.
            imageRect = new Rect((int) displayRect.left, (int) displayRect.top,
                    (int) (rectWidth + displayRect.left), (int) (rectHeight + displayRect.top));

            // The texture is drawn inside the overlap of clipBounds and imageRect. When clipBounds
            // is null there was no save, and this clip stays on the canvas for the rest of the
            // frame.
            canvas.clipRect(imageRect);
            if (texture != null)
            {
                canvas.drawBitmap(texture, null, imageRect, null);
            }
            // Drops both clips together because both were applied after the same save, so the
            // layers below are not bound by the path outline.
            if (clipBounds != null)
            {
                canvas.restore();
            }
            // Built lazily on the first frame that has a bitmap, once setButtonSource and
            // setAddButtonList have supplied the icon and points. Unlike setButtonPage, these
            // buttons get no outline path.
            if (!addButtonsHidden && !buttonsBuilt)
            {
                if (addButtonPoints != null && pathList != null)
                {
                    for (int i = 0; i < addButtonPoints.size(); i++)
                    {
                        ControlPoint2 controlPoint2 = new ControlPoint2(addButtonBitmap,
                                addButtonPoints.get(i).x,
                                addButtonPoints.get(i).y);
                        controlPoint2.index = i + 1;
                        controlPoint2.total = addButtonPoints.size();
                        addButtons.add(controlPoint2);
                    }
                    buttonsBuilt = true;
                }
            }

        }
        else if (clipBounds != null)
        {
            canvas.restore();
        }

        // Everything between this save and the matching restore is zoomed by scaleFactor and
        // clipped to the fitted image.
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);
        if (imageRect != null)
            canvas.clipRect(imageRect);

        int size = images.size();
        // Photos draw first as the bottom layer. A sticker whose draw throws is logged and
        // skipped, so the rest of the frame still renders.
        for (int i = 0; i < size; i++)
        {
            try
            {

                if (images.get(i) instanceof BitmapSticker)
                {

                    ((BitmapSticker) images.get(i)).draw(canvas);
                }
            }
            catch (Exception e)
            {
                Log.v("KM", "Error drawing");
            }
        }
        // Visible buttons sit above the photos; a button with a path also gets its cell outlined
        // with outlinePaint.
        if (!addButtonsHidden)
        {
            for (int i = 0; i < addButtons.size(); i++)
            {

                if (!addButtons.get(i).hidden)
                {
                    addButtons.get(i).draw(canvas);
                    if (addButtons.get(i).getPath() != null)
                    {
                        canvas.drawPath(addButtons.get(i).getPath(), outlinePaint);
                    }
                }
            }
        }

        // Completed strokes draw in order, then the stroke still being drawn, so new ink lands
        // above old.
        for (Brush stroke : completedStrokes)
        {
            stroke.draw(canvas);
        }

        if (brush != null)
        {
            brush.draw(canvas);
        }
        canvas.drawPath(brushPath, brushPaint);

        // Shapes and effects draw last, above photos and strokes wherever they sit in the list;
        // this matches findItemAt testing them before photos.
        for (int i = 0; i < size; i++)
        {
            if (images.get(i) instanceof ShapeSticker)
            {
                ((ShapeSticker) images.get(i)).draw(canvas);
            }
            else if (images.get(i) instanceof EffectSticker)
            {
                ((EffectSticker) images.get(i)).draw(canvas);
            }
        }
        canvas.restore();

        // Drawn after the restore, so touch markers are not zoomed.
        if (showTouchPoints)
            drawTouchPoints(canvas);

    }

    private void drawTouchPoints(Canvas canvas)
    {
        // At most two pointers are shown: a circle of radius 40 times each pointer's reported
        // radius, plus a line joining them when there are two.
        if (touchInfo.isValid())
        {
            touchPaint.setColor(0xff00ff00);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);
            float[] xs = touchInfo.getXs();
            float ys[] = touchInfo.getYs();
            float radius[] = touchInfo.getRadii();
            int count = Math.min(touchInfo.getCount(), 2);
            for (int i = 0; i < count; i++)
            {
                canvas.drawCircle(xs[i], ys[i], radius[i] * 20 * 2, touchPaint);
            }
            if (count == 2)
            {
                touchPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // In free-hand mode every event is consumed here, so stickers cannot be moved or tapped
        // until the mode is turned off.
        if (freeHandDrawMode)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                // A new brush is made for each gesture from the saved settings. If brushType
                // matches no style, brush keeps its value, which is null after an ACTION_UP or
                // setDrawingObject, so MOVE and UP then do nothing.
                if (brushType == BrushStyle.GLOW)
                {
                    brush = new GlowBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.EMBOSS)
                {
                    brush = new EmbossBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.BLUR)
                {
                    brush = new BlurBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.DASHED)
                {
                    brush = new DashedBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.GRADIENT)
                {
                    // Gradient and web brushes are built with the view size.
                    brush = new GradientBrush(getWidth(), getHeight());
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.WEB)
                {
                    brush = new WebBrush(getWidth(), getHeight());
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.RIBBON)
                {
                    brush = new RibbonBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    // Only the ribbon brush takes brushParam.
                    brush.setParam(brushParam);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.PEN)
                {
                    brush = new PenBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.MARKER)
                {
                    brush = new MarkerBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.PENCIL)
                {
                    brush = new PencilBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }

                else if (brushType == BrushStyle.CRAYON)
                {
                    brush = new CrayonBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.CHALK)
                {
                    brush = new ChalkBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.NEON)
                {
                    brush = new NeonBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.SPRAY)
                {
                    // Spray, dotted, sketch, fur and stamp brushes also take brushDensity.
                    brush = new SprayBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.setDensity(brushDensity);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.DOTTED)
                {
                    brush = new DottedBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.setDensity(brushDensity);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.SKETCH)
                {
                    brush = new SketchBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.setDensity(brushDensity);
                    brush.handleTouch(event);
                }
                else if (brushType == BrushStyle.FUR)
                {
                    brush = new FurBrush();
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.setDensity(brushDensity);
                    brush.handleTouch(event);
                }

                else if (brushType == BrushStyle.STAMP)
                {
                    // The stamp brush needs the context and is the only one given a round cap.
                    brush = new StampBrush(context);
                    brush.setColor(brushColor);
                    brush.setSize(brushSize);
                    brush.setDensity(brushDensity);
                    brush.setCap(Paint.Cap.ROUND);
                    brush.handleTouch(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (brush != null)
                {
                    // The brush is stored before it handles the UP event; it is the same object,
                    // so the final point still ends up in the saved stroke.
                    completedStrokes.add(brush);
                    // A new stroke ends the redo history.
                    redoStack.clear();
                    brush.handleTouch(event);
                    brush = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (brush != null)
                {
                    brush.handleTouch(event);
                }
                break;

            default:
                break;
            }

            invalidate();
            return true;
        }
        else
        {

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Add buttons are hit-tested with view-local coordinates, where they are drawn.
                // A hit on a visible button consumes the DOWN, so TouchHandler
                // never starts a drag, and onButtonClickListener must be set by then.
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < addButtons.size(); i++)
                {
                    ControlPoint2 addButton = addButtons.get(i);
                    if (addButton != null)
                    {
                        if (addButton.isHit(x, y))
                        {
                            // Hidden buttons, or all buttons while addButtonsHidden is set, still
                            // pass the hit test but fall through to the TouchHandler.
                            if (!addButton.hidden && !addButtonsHidden)
                            {
                                Log.e("View", "button 1 clicked");
                                onButtonClickListener.onButtonClick(pageId, addButton.index);
                                return true;
                            }
                        }
                    }

                }
            }
            // Runs before the TouchHandler so that on ACTION_UP the swap uses the selectedSticker
            // recorded by transformItem during the drag.
            handleTouchUp(event);
            return touchHandler.onTouch(event);
        }

    }

    public void setOnButtonClickListener(
            OnButtonClickListener onButtonClickListener)
    {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Implementation of the TouchListener interface
     */
    @Override
    public Object findItemAt(TouchInfo touchInfo)
    {
        // Two passes from the end of the list: shapes and effects first, then photos. A sticker
        // therefore wins over a photo even when the photo is later in the list. Coordinates are
        // tested as given, without undoing scaleFactor.
        float x = touchInfo.getX();
        float y = touchInfo.getY();
        int size = images.size();
        for (int i = size - 1; i >= 0; i--)
        {
            Object obj = images.get(i);
            if (obj instanceof ShapeSticker)
            {
                if (((ShapeSticker) images.get(i)).isHit(x, y))
                {
                    return obj;
                }
            }
            else if (obj instanceof EffectSticker)
            {
                if (((EffectSticker) images.get(i)).isHit(x, y))
                {
                    return obj;
                }
            }
        }
        for (int i = size - 1; i >= 0; i--)
        {
            Object obj = images.get(i);
            if (obj instanceof BitmapSticker)
            {
                if (((BitmapSticker) images.get(i)).isHit(x, y))
                {

                    return obj;
                }
            }
        }

        return null;
    }

    @Override
    public void moveItem(Object selectedObject, TouchInfo touchInfo)
    {
        this.touchInfo.update(touchInfo);
        if (selectedObject != null)
        {
            // Moving the item to the end of the list puts it on top of its layer, for both drawing
            // and later hit-tests; this happens on every move call.
            images.remove(selectedObject);
            images.add(selectedObject);

        }
        invalidate();
    }

    @Override
    public void reportItemBounds(Object selectedObject, TransformCallback callback)
    {
        // Each type reports the same values. The uniform scale is the mean of the x and y scales,
        // so 1.2 and 0.8 give 1.0. Anything that is not a shape or effect is cast to
        // BitmapSticker.
        if (selectedObject instanceof ShapeSticker)
        {
            ShapeSticker sticker = (ShapeSticker) selectedObject;

            callback.onBounds(sticker.getCenterX(), sticker.getCenterY(),
                    (transformFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2, (transformFlags
                            & 2) != 0,
                    sticker.getScaleX(), sticker.getScaleY(), (transformFlags & 1) != 0,
                    sticker.getAngle());
        }
        else if (selectedObject instanceof EffectSticker)
        {
            EffectSticker sticker = (EffectSticker) selectedObject;

            callback.onBounds(sticker.getCenterX(), sticker.getCenterY(),
                    (transformFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2, (transformFlags
                            & 2) != 0,
                    sticker.getScaleX(), sticker.getScaleY(), (transformFlags & 1) != 0,
                    sticker.getAngle());
        }
        else
        {
            BitmapSticker sticker = (BitmapSticker) selectedObject;

            callback.onBounds(sticker.getCenterX(), sticker.getCenterY(),
                    (transformFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2, (transformFlags
                            & 2) != 0,
                    sticker.getScaleX(), sticker.getScaleY(), (transformFlags & 1) != 0,
                    sticker.getAngle());

        }
    }

    @Override
    public boolean transformItem(Object selectedObject,
            TransformCallback callback, TouchInfo touchInfo)
    {
        // Only photos are recorded in selectedSticker, so only a dragged photo can be swapped on
        // release. The view redraws only when the transform reports a change.
        this.touchInfo.update(touchInfo);
        boolean changed;
        if (selectedObject instanceof EffectSticker)
        {
            changed = ((EffectSticker) selectedObject).transform(callback);
        }
        else if (selectedObject instanceof BitmapSticker)
        {
            changed = ((BitmapSticker) selectedObject).transform(callback);
            selectedSticker = (BitmapSticker) selectedObject;
        }
        else
        {
            changed = ((ShapeSticker) selectedObject).transform(callback);
        }
        if (changed)
            invalidate();
        return changed;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int setBitmap(Bitmap bitmap)
    {

        // Always returns 0; the new fit is computed on the redraw that invalidate schedules.
        this.bitmap = bitmap;
        invalidate();
        return 0;
    }

    public void setButtonSource(int pageId, Bitmap buttonBitmap, Point viewSize)
    {
        // Must be called before the first frame with a bitmap for onDraw to build buttons with an
        // icon.
        this.pageId = pageId;
        this.addButtonBitmap = buttonBitmap;
        this.viewSize = viewSize;
    }

    /**
     * Returns mapped point on a scaled version of a bitmap considering current
     * offset
     * 
     * @param viewSize
     *            Size of this view
     * @param bitmapX
     *            x in bitmap pixels
     * @param bitmapY
     *            y in bitmap pixels
     * @return point Mapped point
     */
    public PointF mapToBitmap(Point viewSize, float bitmapX, float bitmapY)
    {
        // Needs a bitmap and at least one completed onDraw. The passed view height minus twice the
        // top offset is the displayed height. With a 1080x1920 view, a 1000x500 bitmap and a top
        // of 690, the bitmap point (500, 250) maps to (540, 825).
        PointF pointF = new PointF();
        Bitmap bitmap = getBitmap();
        float x = viewSize.x;
        float y = viewSize.y;
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        y = (int) (y - displayRect.top * 2);
        x = (int) (x - displayRect.left * 2);
        x = ((x * 1.f) / (bitmapWidth) * 1.f) * bitmapX + displayRect.left;
        y = ((y * 1.f) / (bitmapHeight) * 1.f) * bitmapY + displayRect.top;
        pointF.x = x;
        pointF.y = y;
        return pointF;
    }

    public void setFrame(Bitmap frame)
    {
        this.frame = frame;
    }

    public Bitmap getFrame()
    {
        return frame;
    }

    public ArrayList<Object> getImages()
    {
        // Returns the live list: changes made through it affect drawing and hit-testing, but they
        // do not trigger a redraw.
        return images;
    }

    public void setTexture(Bitmap texture)
    {
        this.texture = texture;
        invalidate();
    }

    public Bitmap getTexture()
    {
        return texture;
    }

    @Override
    public void notifyTouchEnd(Object selectedObject, TouchInfo touchInfo)
    {
        // onTapListener must be set before the first completed touch reaches this callback.
        onTapListener.onTap(selectedObject, touchInfo);
    }

    public Rect getClipRect()
    {
        return imageRect;
    }

    public void removeImage(Object object)
    {
        images.remove(object);
        invalidate();
    }

    /**
     * pos is the 0-based list position; there is no invalidate, so the change shows on the next
     * redraw.
     */
    public void hideAddButton(int pos)
    {
        addButtons.get(pos).hidden = true;
    }

    public void showAddButton(int pos)
    {
        addButtons.get(pos).hidden = false;
    }

    public void setFreHandDrawMode(boolean enabled)
    {
        // Does not redraw; it only changes how the next touch events are routed.
        this.freeHandDrawMode = enabled;
    }

    public void setBrushSize(int size)
    {
        // Also becomes the size of the next brush made on ACTION_DOWN.
        this.brushSize = size;
        brushPaint.setStrokeWidth(brushSize);
        invalidate();
    }

    public void setDrawColor(int color)
    {
        // Changes only brushPaint; free-hand brushes take their colour from brushColor, which
        // setDrawingObject sets.
        this.drawColor = color;
        brushPaint.setColor(drawColor);
        invalidate();
    }

    public void undo()
    {
        // Strokes are undone last-first; an empty history is ignored.
        if (completedStrokes.size() > 0)
        {
            Brush stroke = completedStrokes.remove(completedStrokes.size() - 1);
            redoStack.add(stroke);
            invalidate();
        }
    }

    public void redo()
    {
        // Restores the most recently undone stroke to the end of the history.
        if (redoStack.size() > 0)
        {
            Brush stroke = redoStack.remove(redoStack.size() - 1);
            completedStrokes.add(stroke);
            invalidate();

        }
    }

    public void setDrawingObject(Object drawingObject)
    {
        // The passed brush serves only as a template for the settings, and brush is then cleared.
        // Any stroke in progress is dropped and is not added to the history.
        brush = (Brush) drawingObject;
        brushColor = brush.getColor();
        brushSize = brush.getSize();
        brushParam = brush.getParam();
        brushDensity = brush.getDensity();
        brushType = brush.getStyle();
        brush = null;
    }

    /**
     * Swaps with the first bitmap sticker, other than the dragged one, whose rect contains the
     * point. Stickers, shapes and free photos, which have no rect, are skipped.
     */
    public void swapWithItemAt(BitmapSticker sticker, int x, int y)
    {
        for (int i = 0; i < images.size(); i++)
        {
            if (images.get(i) instanceof BitmapSticker)
            {
                if (sticker != images.get(i))
                {
                    if (((BitmapSticker) images.get(i)).getRect() != null
                            && ((BitmapSticker) images.get(i)).getRect().contains(x, y))
                    {

                        // The first match in list order is used, not the topmost one, and only one
                        // swap happens per drop.
                        swapItems(sticker, (BitmapSticker) images.get(i));
                        break;
                    }
                }
            }
        }
    }

    public void swapItems(BitmapSticker sticker1, BitmapSticker sticker2)
    {
        // The frames stay where they are; only the images and their paths trade places, and both
        // are refitted. Both stickers must have a rect, because fitItemToFrame reads it.
        Bitmap temp = sticker1.getBitmap();
        String path = sticker1.getImagePath();

        sticker1.setBitmap(sticker2.getBitmap());
        sticker1.setImagePath(sticker2.getImagePath());
        fitItemToFrame(getResources(), sticker1);

        sticker2.setBitmap(temp);
        sticker2.setImagePath(path);
        fitItemToFrame(getResources(), sticker2);

        invalidate();
    }

    private void fitItemToFrame(Resources res, BitmapSticker sticker)
    {
        // Scales so the bitmap covers the frame. A 600x600 bitmap in a 300x200 frame scales by 0.5
        // (width fits, height 300 overflows). A 600x200 bitmap scales to height instead, by 1.0,
        // leaving a width of 600.
        RectF bounds = sticker.getRect();
        float w = sticker.getBitmap().getWidth();
        float h = sticker.getBitmap().getHeight();
        float sx = bounds.width() / w;
        float scale = sx;
        if (h * sx < bounds.height())
        {
            scale = bounds.height() / h;
        }
        sticker.fitted = true;
        sticker.placeAt(res, bounds.centerX(), bounds.centerY(), scale);
    }

    private void handleTouchUp(MotionEvent event)
    {
        // Runs for every touch outside free-hand mode; only ACTION_UP does work, and it clears the
        // selection after trying the swap.
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            if (selectedSticker != null)
            {
                swapWithItemAt(selectedSticker, (int) event.getX(), (int) event.getY());
                selectedSticker = null;
            }
            break;
        }

    }

    public void setScaleFactor(float factor)
    {
        // Does not redraw; the zoom applies from the next onDraw.
        this.scaleFactor = factor;
    }

    public void setBlockPadding(int padding)
    {
        // The change is relative, so each photo keeps its own offset. Moving the block padding
        // from 10 to 16 turns a photo padding of 12 into 18. blockPadding starts at 0, so the
        // first call adds the whole value. There is no redraw.
        int diff = padding - blockPadding;
        Log.e("pad", diff + " " + padding + " " + blockPadding);
        for (int i = 0; i < images.size(); i++)
        {
            if (images.get(i) instanceof BitmapSticker)
            {
                int padd = ((BitmapSticker) images.get(i)).getPadding() + diff;
                ((BitmapSticker) images.get(i)).setPadding(padd);
            }
        }
        blockPadding = padding;
    }

    public int getDefaultPadding()
    {
        // Returns the first photo's padding, or blockPadding when the list holds no photos.
        for (int i = 0; i < images.size(); i++)
        {
            if (images.get(i) instanceof BitmapSticker)
            {
                return ((BitmapSticker) images.get(i)).getPadding();
            }

        }
        return blockPadding;
    }

    public int getBlockPadding()
    {
        return blockPadding;
    }

    /**
     * Same relative update as setBlockPadding, applied to the corner radius.
     */
    public void setCornerRadius(int radius)
    {
        // For example, going from 0 to 8 adds 8 to each photo's radius; like padding, this does
        // not redraw.
        float diff = radius - cornerRadius;
        for (int i = 0; i < images.size(); i++)
        {
            if (images.get(i) instanceof BitmapSticker)
            {
                float newRadius = diff + ((BitmapSticker) images.get(i)).getCornerRadius();
                ((BitmapSticker) images.get(i)).setCornerRadius(newRadius);
            }

        }
        cornerRadius = radius;
    }

    public int getCornerRadius()
    {
        return cornerRadius;
    }

    public void setPathList(List<Path> pathList)
    {
        // The list must not be null, since the clip is rebuilt from it at once.
        this.pathList = pathList;
        rebuildClipBounds();
        invalidate();
    }

    private void rebuildClipBounds()
    {
        // Clips to the union of all path bounds, truncated to whole pixels and inset 4 px on each
        // side; bounds of (0,0,1080,1080) give (4,4,1076,1076).
        Path path = new Path();
        for (int i = 0; i < pathList.size(); i++)
        {
            path.addPath(pathList.get(i));
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        clipBounds = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right,
                (int) bounds.bottom);
        clipBounds.inset(4, 4);
    }

    public void setAddButtonList(ArrayList<PointF> points)
    {
        // Copies the points. buttonsBuilt is not reset, so after the first build new points take
        // effect only through setButtonPage.
        this.addButtonPoints = new ArrayList<PointF>(points);
        invalidate();
    }

    public void clearImages()
    {
        images.clear();
    }

    public void setButtonPage(int pageId)
    {
        this.pageId = pageId;
       // Rebuilds every button from addButtonPoints, replacing the list onDraw may have built.
       // pathList must be set whenever points exist.
       ArrayList<ControlPoint2> buttons = new ArrayList<ControlPoint2>();
        if(addButtonPoints!=null)
        {
        for (int i = 0; i < addButtonPoints.size(); i++)
        {
            ControlPoint2 controlPoint2 = new ControlPoint2(addButtonBitmap,
                    addButtonPoints.get(i).x, addButtonPoints.get(i).y);
            controlPoint2.index = i + 1;
            controlPoint2.total = addButtonPoints.size();
            buttons.add(controlPoint2);
            for (int j = 0; j < pathList.size(); j++)
            {

                // The path is turned into a region limited to its own bounds, so the test is
                // against the filled shape. If several paths contain the point, the last one wins.
                Region region = new Region();
                RectF bounds = new RectF();
                pathList.get(j).computeBounds(bounds, true);
                region.setPath(pathList.get(j), new Region((int) bounds.left, (int) bounds.top,
                        (int) bounds.right, (int) bounds.bottom));
                if (region.contains((int)controlPoint2.x,(int)controlPoint2.y))
                {
                    controlPoint2.setPath(pathList.get(j));
                }
            }
        }
        }
        addButtons.clear();
        addButtons.addAll(buttons);
        buttonsBuilt = true;
        invalidate();
    }

    public Path findPathAt(int index)
    {
        // index is the 0-based list position. It searches the shared PathRegistry.paths rather
        // than pathList and returns the first path containing the button, or null.
        if (addButtons != null && addButtons.size() > index)
        {
            ControlPoint2 controlPoint = addButtons.get(index);
            for (int j = 0; j < PathRegistry.paths.size(); j++)
            {

                Region region = new Region();
                RectF bounds = new RectF();
                PathRegistry.paths.get(j).computeBounds(bounds, true);
                region.setPath(PathRegistry.paths.get(j), new Region((int) bounds.left, (int) bounds.top,
                        (int) bounds.right, (int) bounds.bottom));
                if (region.contains((int)controlPoint.x,(int)controlPoint.y))
                {
                    return PathRegistry.paths.get(j);
                }
            }
        }
        return null;
    }

    public void set3DEnabled(boolean enabled)
    {

        // Only photos (BitmapSticker) take the 3D edge.
        int size = images.size();
        for (int i = 0; i < size; i++)
        {
            if (images.get(i) instanceof BitmapSticker)
            {
                ((BitmapSticker) images.get(i)).setThreeDEnabled(enabled);
            }
        }
        // Photos added later are not updated by addImage; this field only records the last value
        // for isThreeDEnabled.
        threeDEnabled = enabled;
        invalidate();
    }

    public boolean isThreeDEnabled()
    {
        return threeDEnabled;
    }

    public interface OnTapListener
    {
        public void onTap(Object selectedObject, TouchInfo touchInfo);
    }

    public interface OnButtonClickListener
    {
        /**
         * buttonId is the button's 1-based index, one more than its position in addButtons.
         */
        public void onButtonClick(int pageId, int buttonId);
    }
}
