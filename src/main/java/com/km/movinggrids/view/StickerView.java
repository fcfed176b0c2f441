/*
 * Android view that composes a photo collage: a centred base bitmap, grid-cell stickers, free-hand
 * brush strokes and overlay items, all scaled by scaleFactor inside a clip rectangle drawn over a
 * tiled texture. Touches either build brush strokes, in free-hand mode, or go through selection
 * handling and then to control-point dragging, in resize mode, or to the TouchController. The
 * controller calls back through the TouchCallback methods below to find, measure and move objects.
 * Touch callbacks share selectedSticker, pressedSticker and activeControlPoint across a gesture,
 * and setStickerListener must be called before the first non-drawing touch.
 */
package com.km.movinggrids.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.AirBrush;
import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.DashBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.ScatterBrush;
import com.km.drawonphotolib.brushes.ShadowBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushstyles.BrushStyle;
import com.km.movinggrids.view.BitmapStickerItem.BoundsListener;
import com.km.movinggrids.view.TouchController.PointerState;
import com.km.movinggrids.view.TouchController.TouchCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TouchCallback so the TouchController can ask which object lies under a pointer, read
 * its centre, scale and angle, and push new positions back while dragging.
 */
public class StickerView extends View implements TouchCallback {

    /**
     * One Layer per Sticker passed to addSticker, each holding a 50x50 thumbnail; setLayers can
     * replace the whole list.
     */
    private ArrayList<Layer> layers = new ArrayList<Layer>();
    /**
     * Grid stickers in draw order; later entries are painted over earlier ones. addSticker keeps
     * stickers whose isOnTop is true after the others, and most methods here cast every entry to
     * Sticker.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Holds ShapeSticker and BitmapStickerItem objects, drawn after all strokes so they sit above
     * them, and hit-tested before the stickers.
     */
    private ArrayList<Object> overlays = new ArrayList<Object>();
    private StickerListener stickerListener;
    private boolean showTouchPoints;

    public boolean clipEnabled;
    boolean threeDEnabled = false;
    /**
     * Zoom applied around the view centre in onDraw to everything except the texture and touch
     * guide; starts at 1.
     */
    private float scaleFactor;
    private Sticker selectedSticker;
    private TouchController touchController;
    /**
     * Copy of the controller's latest pointer state, read only by drawTouchGuide.
     */
    private TouchController.PointerState touchPoints;
    /**
     * Bit 1 enables rotation and bit 2 switches from uniform scaling to separate x/y scaling in
     * reportObjectBounds; the constructor's value of 1 gives uniform scale plus rotation.
     */
    private int handleFlags;
    private Paint guidePaint;
    /**
     * Handle of selectedSticker grabbed on ACTION_DOWN; dragControlPoint moves it during the same
     * gesture.
     */
    private ControlPoint activeControlPoint ;
    /**
     * When true, non-drawing touches go to dragControlPoint instead of the controller.
     * handleSelectionTouch sets it true when a press lands on a handle, and only setResizeMode
     * sets it back to false.
     */
    private boolean resizeMode = false;
    /**
     * Last padding applied to all stickers; setBlockPadding shifts each sticker by the difference
     * from this value.
     */
    private int blockPadding;
    private int cornerRadius;
    /**
     * Tiled background drawn inside the clip rectangle but outside the zoom transform.
     */
    private BitmapDrawable texture;

    /**
     * Settings for the next stroke. They are copied from the template in setDrawingObject and used
     * to build a new brush on every ACTION_DOWN in free-hand mode.
     */
    private int brushColor;
    private int brushDensity;
    private int brushStyle;
    private float brushSpacing;
    /**
     * Stroke in progress; null between strokes, and drawn in onDraw after the finished strokes.
     */
    private Brush currentBrush;
    /**
     * Strokes removed by undo, most recent last; cleared as soon as a new stroke is finished.
     */
    private ArrayList<Brush> redoStack;
    /**
     * Finished strokes in paint order; onDraw redraws all of them every frame.
     */
    private List<Brush> undoStack;
    private boolean freeHandDrawMode;
    /**
     * Last Sticker moved through handleObjectDrag. On ACTION_UP its image is exchanged with the
     * cell under the lift point, and the field is then cleared.
     */
    private Sticker pressedSticker;
    /**
     * Public path drawn every frame with strokePaint after the brush strokes; callers that change
     * it need to invalidate the view.
     */
    public Path drawPath = new Path();
    public Paint strokePaint;
    /**
     * -1 is 0xFFFFFFFF as an ARGB int, so strokePaint starts opaque white.
     */
    private int drawColor = -1;
    private int brushSize = 10;
    private Context context;

    /**
     * Notified when a controller drag starts and ends. The object passed can be null, because a
     * press outside every handle calls onObjectDragStart(null, null).
     */
    public interface StickerListener {
        void onStickerDown(Object object, PointerState pointerState);
        void onStickerUp(Object object, PointerState pointerState);
    }

    /**
     * All other constructors end up here. It forces software rendering on API 11 and later, sets
     * 50x50 as the minimum cell size checked by collidesWithOthers, and builds strokePaint from
     * the brushSize and drawColor field initializers.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        touchController = new TouchController(this);
        touchPoints = new PointerState();
        showTouchPoints = false;
        handleFlags = 1;
        guidePaint = new Paint();
        minWidth = 50;
        minHeight = 50;
        scaleFactor = 1;
        undoStack = new ArrayList<Brush>();
        redoStack = new ArrayList<Brush>();
        initPaint();
    }

    public void setResizeMode(boolean mode)
    {
        resizeMode = mode;
    }
    /**
     * Delegates through the two-argument constructor to the three-argument one, so the layer type
     * is set again here; it also adds a black background.
     */
    public StickerView(Context context) {
        this(context, null);

        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setBackgroundColor(Color.BLACK);
    }

    public StickerView(Context context, AttributeSet attrs){

        this(context, attrs, 0);

        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    /**
     * The rectangle is stored, not copied, and used by onDraw and updateTextureBounds. Texture
     * bounds are only recomputed in setTexture, so set the clip before setTexture.
     */
    public void setFrameClipRect(RectF rect)
    {
        clipRect = rect;
    }
    private Bitmap baseBitmap;
    /**
     * Recycles the previous base bitmap before storing the new one, so callers must not keep
     * drawing the old one after replacing it.
     */
    public void setBitmap(Bitmap bitmap)
    {
        if(this.baseBitmap !=null){
            baseBitmap.recycle();
            baseBitmap = null;
            System.gc();
        }

        this.baseBitmap = bitmap;
        invalidate();
    }

    /**
     * Links the new sticker to its neighbours using the list as it is before insertion, then
     * inserts it. Objects that are not Stickers are appended with no layer.
     */
    public void addSticker(Object object) {

        if (object instanceof Sticker) {

            ((Sticker) object).linkNeighbours(images);
            Layer layer = new Layer();
            // insert before the first sticker that stays on top, or at the end
            for (int i = 0; i <= images.size(); i++) {
                if (images.size() == i || ((Sticker) images.get(i)).isOnTop()) {
                    images.add(i, object);
                    break;
                }
            }
            if (images.size() == 0) {
                images.add(object);
            }

            // The index is the layer count before adding, minus one. With no layers it is 0, and
            // with 3 layers the fourth layer gets index 2.
            layer.setIndex(getLayers().size() != 0 ? getLayers().size() - 1 : 0);
            // Always 50x50, whatever the sticker's aspect ratio.
            layer.setThumbnail(Bitmap.createScaledBitmap(((Sticker) object).getBitmap(), 50, 50, true));
            getLayers().add(layer);

        } else {
            images.add(object);
        }
    }

    /**
     * Later overlays are drawn above earlier ones and are found first by findTouchedObject.
     */
    public void addOverlay(Object object) {
        overlays.add(object);
    }

    /**
     * Reloads one BitmapStickerItem overlay at scale 1, passing values[0] and values[1] to load as
     * in fitLastSticker, where they are centre coordinates. With self set, the last overlay is
     * used, so the list must not be empty.
     */
    public void applyOverlayDimensions(Context context, boolean self, int[] values) {
        Resources resources = context.getResources();
        int count = overlays.size();
        if (!self) {
            for (int i = 0; i < overlays.size(); i++) {
                if (overlays.get(i) instanceof BitmapStickerItem) {
                    // Only matches when the last overlay is an on-top BitmapStickerItem, and then
                    // steps back one entry. With overlays [X, Y] and Y on top, i becomes 0 and X
                    // is reloaded; a single overlay reloads itself.
                    if (((BitmapStickerItem) overlays.get(i)).isOnTop() && overlays.size() == i + 1) {
                        if (i != 0) i--;
                        ((BitmapStickerItem)overlays.get(i)).load(resources, values[0], values[1], 1.0f);
                        break;
                    }
                }
            }
        } else {
            if (overlays.get(count -1 ) instanceof BitmapStickerItem)
            ((BitmapStickerItem) overlays.get(count - 1)).load(resources, values[0], values[1], 1.0f);
            return;
        }
    }

    /**
     * Scales the most recently added sticker so its bitmap covers its block, centred on the given
     * point; images must not be empty.
     */
    public void fitLastSticker(Context context, float centerX, float centerY) {
        Resources res = context.getResources();
        int count = images.size();
        if (images.get(count - 1) instanceof Sticker) {
            RectF imageBounds = ((Sticker) images.get(count - 1)).getBlockRect();
            float mapWidth = imageBounds.width();
            float mapHeight = imageBounds.height();
            float bitmapWidth = ((Sticker) images.get(count - 1)).getBitmap().getWidth();
            float bitmapHeight = ((Sticker) images.get(count - 1)).getBitmap().getHeight();
            float widthRatio = mapWidth / bitmapWidth;
            float scaleFactor;
            scaleFactor = widthRatio;
            // Cover fit, for example: a 300x200 block with a 600x300 bitmap gives widthRatio 0.5
            // and a height of 150, which is under 200, so the scale becomes 200/300, about 0.667,
            // producing 400x200.
            if (bitmapHeight * widthRatio < mapHeight)
                scaleFactor = mapHeight / bitmapHeight;
            ((Sticker) images.get(count - 1)).load(res, centerX, centerY, scaleFactor);
        }
    }

    /**
     * Counts every entry in images, Stickers or not.
     */
    @Deprecated
    public int getStickersCount() {
        return images.size();
    }

    public int getLayersCount() {
        return layers.size();
    }

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    @Override
    protected void onDraw(Canvas cs) {
        super.onDraw(cs);
        cs.save();
        cs.clipRect(clipRect);
        drawTexture(cs);
        cs.save();
        cs.scale(scaleFactor, scaleFactor, cs.getWidth() / 2, cs.getHeight() / 2);
        if (baseBitmap != null) {
            // The centring offsets use integer division. A 1080-wide view and an 801-wide bitmap
            // give 540 - 400 = 140.
            cs.drawBitmap(baseBitmap,
                    getWidth() / 2 - baseBitmap.getWidth() / 2, getHeight() / 2 - baseBitmap.getHeight() / 2, null);
        }
        int count = images.size();
        for (int i = 0; i < count; i++) {
            ((Sticker) images.get(i)).draw(cs);
        }
        for(Brush brush : undoStack)
        {
            brush.draw(cs);
        }
        if(currentBrush!=null)
            currentBrush.draw(cs);
        cs.drawPath(drawPath, strokePaint);
        // Anything in overlays that is not a ShapeSticker is cast to BitmapStickerItem.
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i) instanceof ShapeSticker)
                ((ShapeSticker)overlays.get(i)).draw(cs);
            else
                ((BitmapStickerItem)overlays.get(i)).draw(cs);
        }
        cs.restore();
        if (showTouchPoints) drawTouchGuide(cs);

        cs.restore();
    }
    private void drawTexture(Canvas canvas)
    {
        if(texture!=null)
            texture.draw(canvas);
    }

    /**
     * Draws green circles for up to two pointers, with radius pressure times 40, so a pressure of
     * 0.5 gives a 20 px circle, plus a line joining the two when both are down.
     */
    private void drawTouchGuide(Canvas cs) {

        if(touchPoints.isDown())
        {
            guidePaint.setColor(0xff00ff00);
            guidePaint.setStrokeWidth(1f);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float x[] = touchPoints.getXs();
            float y[] = touchPoints.getYs();
            float r[] = touchPoints.getPressures();
            int count = Math.min( touchPoints.getPointerCount(), 2);

            for(int i=0; i<count; i++)
                cs.drawCircle(x[i], y[i], r[i]*20*2, guidePaint);
            if(count==2)
            {
                guidePaint.setStrokeWidth(2f);
                cs.drawLine(x[0], y[0], x[1], y[1], guidePaint);
            }
        }

    }
    @Override
    public boolean  onTouchEvent(MotionEvent me) {

        boolean ret = false;
        if(freeHandDrawMode)
        {
            switch (me.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Each DOWN builds a fresh brush from the stored settings. STAMP also gets
                    // spacing; SPRAY, AIRBRUSH, SCATTER, DOTS and PATTERN get density; WEB and
                    // SKETCH get the view size. A style that matches no branch leaves currentBrush
                    // null, so that gesture draws nothing.
                    if(brushStyle== BrushStyle.DASH)
                    {
                        currentBrush = new DashBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }else if(brushStyle== BrushStyle.SHADOW)
                    {
                        currentBrush = new ShadowBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }else if(brushStyle== BrushStyle.CALLIGRAPHY)
                    {
                        currentBrush = new CalligraphyBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }else if(brushStyle== BrushStyle.HIGHLIGHTER)
                    {
                        currentBrush = new HighlighterBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }else if(brushStyle== BrushStyle.WEB)
                    {
                        currentBrush = new WebBrush(getWidth(), getHeight());
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);

                    }else if(brushStyle== BrushStyle.SKETCH)
                    {
                        currentBrush = new SketchBrush(getWidth(), getHeight());
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }else if(brushStyle== BrushStyle.STAMP)
                    {
                        currentBrush = new StampBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setSpacing(brushSpacing);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.PEN)
                    {
                        currentBrush = new PenBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.MARKER)
                    {
                        currentBrush = new MarkerBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.NEON)
                    {
                        currentBrush = new NeonBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.GLOW)
                    {
                        currentBrush = new GlowBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.EMBOSS)
                    {
                        currentBrush = new EmbossBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.BLUR)
                    {
                        currentBrush = new BlurBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.SPRAY)
                    {
                        currentBrush = new SprayBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.AIRBRUSH)
                    {
                        currentBrush = new AirBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.SCATTER)
                    {
                        currentBrush = new ScatterBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.DOTS)
                    {
                        currentBrush = new DotBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(me);
                    }
                    else if(brushStyle== BrushStyle.PATTERN)
                    {
                        currentBrush = new PatternBrush(context);
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.setStrokeCap(Paint.Cap.ROUND);
                        currentBrush.handleTouch(me);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if(currentBrush!=null)
                        currentBrush.handleTouch(me);
                    break;
                case MotionEvent.ACTION_UP:
                    if(currentBrush!=null)
                    {
                        // The brush is pushed before it sees the UP event. It is the same object,
                        // so the final point still appears when onDraw redraws undoStack. Starting
                        // a new stroke discards everything redo could restore.
                        undoStack.add(currentBrush);
                        redoStack.clear();
                        currentBrush.handleTouch(me);
                        currentBrush = null;
                    }
                    break;
            }
            invalidate();
            ret = true;
        }
        else
        {
            // Selection handling runs first, so a press on a handle turns resizeMode on for this
            // same event and dragControlPoint receives the ACTION_DOWN that records lastX and
            // lastY.
            handleSelectionTouch(me);
            if(resizeMode)
                ret = dragControlPoint(me);
            else
                ret = touchController.onTouchEvent(me);
        }
        return ret;
    }

    /**
     * A press away from every handle deselects all stickers and, through onObjectDragStart(null,
     * null), clears selectedSticker and reports null to the listener. A lift after a sticker drag
     * swaps images with the cell under the finger.
     */
    private void handleSelectionTouch(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            activeControlPoint = findControlPointAt(event);
            if(activeControlPoint==null)
            {
                deselectAll();
                onObjectDragStart(null, null);
            }
            else
                resizeMode = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (pressedSticker != null)
            {
                swapWithStickerAt(pressedSticker, (int) event.getX(), (int) event.getY());
                pressedSticker = null;
            }
        }
    }
    /**
     * Stored truncated to int, while deltas use float event coordinates, so each move delta
     * includes the fraction dropped on the previous event.
     */
    int lastX, lastY;
    /**
     * Tests raw view coordinates against the selected sticker's handles in the order left, top,
     * right, bottom; the first hit wins where handles overlap. Returns null when nothing is
     * selected.
     */
    private ControlPoint findControlPointAt(MotionEvent event)
    {
        if(selectedSticker!=null)
        {
            if (selectedSticker.leftHandle.contains(event.getX(), event.getY()))
                return selectedSticker.leftHandle;
            else if (selectedSticker.topHandle.contains(event.getX(), event.getY()))
                return selectedSticker.topHandle;
            else if (selectedSticker.rightHandle.contains(event.getX(), event.getY()))
                return selectedSticker.rightHandle;
            else if (selectedSticker.bottomHandle.contains(event.getX(), event.getY()))
                return selectedSticker.bottomHandle;
        }
        return null;
    }
    /**
     * Moves the grabbed handle by the pointer delta since the last event and always consumes the
     * event; ACTION_UP changes nothing here.
     */
    private boolean dragControlPoint(MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                activeControlPoint.move((event.getX() - lastX), (event.getY() - lastY));
                selectedSticker.updateBounds();
                // undo the move if a cell now overlaps another one or got too small
                if(collidesWithOthers(selectedSticker))
                {
                    // Reverting by the same delta restores the handle, and updateBounds restores
                    // the bounds, so a rejected move leaves the layout as it was before this
                    // event.
                    activeControlPoint.move(-(event.getX() - lastX), -(event.getY() - lastY));
                    selectedSticker.updateBounds();
                }
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
        }
        invalidate();
        return true;
    }
    /**
     * Checks every sticker in images, not only the argument. It returns true if any two bounds
     * overlap or any sticker is narrower than minWidth or shorter than minHeight. RectF.intersects
     * needs strict overlap, so cells that only share an edge do not collide.
     */
    private boolean collidesWithOthers(Sticker sticker)
    {
        boolean ret = false;
        for(Object object : images)
        {
            Sticker st = (Sticker) object;
            for(Object other : images)
            if(other != st && RectF.intersects(st.bounds, ((Sticker) other).bounds))
            {
                ret = true;
                break;
            }else
                if(st.bounds.width() < minWidth || st.bounds.height() < minHeight)
                {
                    ret = true;
                    break;
                }
        }
        return ret;
    }

    @Override
    public Object findTouchedObject(PointerState pointerState) {

        Object selectedObject = null;
        float currX = pointerState.getX();
        float currY = pointerState.getY();
        for(int i = overlays.size()-1; i>=0;--i)
        {
            Object object = overlays.get(i);
            if (object instanceof ShapeSticker)
            {
                if (((ShapeSticker)object).containsPoint(currX, currY))
                {
                    selectedObject = object;
                    break;
                }
            }
            else if (object instanceof BitmapStickerItem)
            {
                if (((BitmapStickerItem)object).containsPoint(currX, currY))
                {
                    selectedObject = object;
                    break;
                }
            }
        }

        if(selectedObject==null)
        {
            for(int i=images.size()-1;i>=0; --i)
            {
                Object object = images.get(i);
                if (object instanceof Sticker) {
                    if (((Sticker) object).containsPoint(currX, currY))
                    {
                        selectedObject = object;
                        break;
                    }
                }

            }
        }

        return selectedObject;
    }
    @Override
    public void onObjectSelected(Object object, PointerState pointerState) {
        touchPoints.set(pointerState);
        Log.e("lp",  "selecte object");
        invalidate();
    }


    @Override
    public void reportObjectBounds(Object object, BoundsListener boundsListener) {
        if(object instanceof ShapeSticker)
        {
            ShapeSticker sticker = (ShapeSticker) object;
            boundsListener.set(
                    sticker.getCenterX(), sticker.getCenterY(),
                    (handleFlags & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())/2,
                    (handleFlags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                    (handleFlags & 1) != 0, sticker.getAngle()
            );
        }

        else
        if(object instanceof BitmapStickerItem)
        {
            BitmapStickerItem sticker = (BitmapStickerItem) object;
            boundsListener.set(
                    sticker.getCenterX(), sticker.getCenterY(),
                    (handleFlags & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())/2,
                    (handleFlags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                    (handleFlags & 1) != 0, sticker.getAngle()
            );
        }
        else if (object instanceof Sticker) {
            Sticker sticker = (Sticker) object;
            boundsListener.set(
                    sticker.getCenterX(), sticker.getCenterY(),
                    (handleFlags & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())/2,
                    (handleFlags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                    (handleFlags & 1) != 0, sticker.getAngle()
            );
        }

    }
    @Override
    public boolean handleObjectDrag(Object object, BoundsListener boundsListener, PointerState pointerState) {
        touchPoints.set(pointerState);
        boolean ret = false;
        if(object instanceof ShapeSticker)
            ret =  ((ShapeSticker)object).setPosition(boundsListener);
        else
        if(object instanceof Sticker)
        {
            pressedSticker = (Sticker)object;
            ret = pressedSticker.setPosition(boundsListener);
        }
        else
            if(object instanceof BitmapStickerItem)
                ret =  ((BitmapStickerItem)object).setPosition(boundsListener);
        invalidate();
        return ret;
    }

    /**
     * The field initializer runs before any constructor body, so the clip starts as an empty
     * rectangle and onDraw shows nothing until setFrameClipRect supplies a real one.
     */
    private RectF clipRect = new RectF();
    public RectF getClipRect()
    {
        return clipRect;
    }
    /**
     * Minimum cell size; the constructor sets both to 50.
     */
    private float minWidth;
    private float minHeight;
    @Override
    public void onObjectDragStart(Object object, PointerState pointerState) {

        if (object instanceof Sticker) {
            selectedSticker = (Sticker) object;
        } else {
            selectedSticker = null;
        }

        // Called unconditionally, so setStickerListener must be called before the first touch
        // reaches the controller.
        stickerListener.onStickerDown(object, pointerState);
    }

    /**
     * Removes by equals and redraws; missing objects are ignored by ArrayList.remove.
     */
    public void removeOverlay(Object overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    /**
     * Returns the held bitmap itself, which is recycled when setBitmap replaces it or the view is
     * detached.
     */
    public Bitmap getBitmap()
    {
        return baseBitmap;
    }

    /**
     * Returns the live list; changes made through it affect drawing and hit-testing directly.
     */
    public ArrayList getImages() {
        return images;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(images.size()>0)
        {
            ((Sticker) images.get(0)).release();
            images.clear();
            images = null;
        }
        if(baseBitmap!=null)
        {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        System.gc();
    }

    @Override
    public void onObjectDragEnd(Object object, PointerState pointerState) {
        if (object instanceof Sticker) {
            selectedSticker = (Sticker) object;
        } else {
            selectedSticker = null;
        }

        stickerListener.onStickerUp(object, pointerState);
    }

    public void deselectAll() {
        for (Object object : images) {
            ((Sticker) object).setSelected(false);
        }
    }
    /**
     * Renders the whole view, including background, texture and any touch guide, into an ARGB_8888
     * bitmap, then crops the rectangle where the base bitmap sits at scale 1.
     */
    public Bitmap getSavedBitmap()
    {
        Bitmap output = Bitmap.createBitmap(getWidth() , getHeight()  , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        draw(canvas);
        // A 1080x1920 view with an 800x600 base gives a crop at (140, 660). The base bitmap must
        // be set and no larger than the view, or createBitmap throws.
        return Bitmap.createBitmap(output, getWidth()/2 - baseBitmap.getWidth()/2, getHeight()/2 - baseBitmap.getHeight()/2,
                baseBitmap.getWidth(), baseBitmap.getHeight());
    }
    /**
     * Switches onTouchEvent between building brush strokes and moving stickers.
     */
    public void setFreHandDrawMode(boolean mode)
    {
        freeHandDrawMode = mode;
    }

    /**
     * Wraps the bitmap in a drawable that repeats in both directions and sizes it from the current
     * clip rectangle.
     */
    public void setTexture(Bitmap bitmap)
    {
        texture = new BitmapDrawable(getResources(), bitmap);
        texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        updateTextureBounds();
    }

    private void updateTextureBounds()
    {
        if(texture!=null)
        {
            RectF tempRect = new RectF(0, 0, getWidth(), getHeight());
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(1/scaleFactor, 1/scaleFactor, tempRect.centerX(), tempRect.centerY());
            scaleMatrix.mapRect(tempRect);
            // The texture is inset 15 px on each side of the clip, so a clip of (0, 0, 1000, 800)
            // gives bounds (15, 15, 985, 785).
            texture.setBounds((int)clipRect.left+15, (int)clipRect.top + 15,
                    (int)clipRect.right -15, (int)clipRect.bottom-15);
        }
    }

    /**
     * Does not redraw or update texture bounds; call invalidate afterwards.
     */
    public void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Applies the change in padding rather than the value itself. Going from 10 to 16 adds 6 to
     * every sticker, so one with padding 12 ends at 18.
     */
    public void setBlockPadding(int padding)
    {
        int diff = padding - blockPadding;
        Log.e("pad", diff+" "+padding+" "+blockPadding);
        for(int i=0; i<images.size();i++)
        {
            if(images.get(i) instanceof Sticker)
            {
                int pad = ((Sticker) images.get(i)).getPadding();
                pad+=diff;
                ((Sticker) images.get(i)).setPadding(pad);
            }
        }
        blockPadding = padding;
    }

    public int getBlockPadding()
    {
        return blockPadding;
    }

    public void setCornerRadius(int radius)
    {
        // Same delta scheme as setBlockPadding: each sticker's radius moves by the int difference
        // from the previous view value.
        int diff = radius - cornerRadius;
        for(int i=0; i<images.size();i++)
        {
            if(images.get(i) instanceof Sticker)
            {
                float stickerRadius = ((Sticker) images.get(i)).getCornerRadius();
                // A sticker with radius 8.5, when the view value goes from 4 to 10, ends at 14.5.
                stickerRadius+=diff;
                ((Sticker) images.get(i)).setCornerRadius(stickerRadius);
            }
        }
        cornerRadius = radius;
    }

    public int getCornerRadius()
    {
        return cornerRadius;
    }

    /**
     * Affects the next brush created on ACTION_DOWN and the stroke width of drawPath; finished
     * strokes keep their own size.
     */
    public void setBrushSize(int brushSize)
    {
        this.brushSize = brushSize;
        strokePaint.setStrokeWidth(this.brushSize);
        invalidate();
    }
    /**
     * Only strokePaint, and so drawPath, uses this color; brushes take brushColor from
     * setDrawingObject.
     */
    public void setDrawColor(int drawColor)
    {
        this.drawColor = drawColor;
        strokePaint.setColor(this.drawColor);
        invalidate();
    }

    /**
     * Moves the newest finished stroke to the redo stack; stickers and overlays are not affected.
     * Does nothing when there are no strokes.
     */
    public void undo()
    {
        if(undoStack.size()>0)
        {
            redoStack.add(undoStack.remove(undoStack.size()-1));
            invalidate();
        }
    }
    /**
     * Returns the most recently undone stroke to the top of the draw order.
     */
    public void redo()
    {
        if(redoStack.size()>0)
        {
            undoStack.add(redoStack.remove(redoStack.size()-1));
            invalidate();
        }
    }
    /**
     * Called from the constructor after the field initializers, so the paint starts with width 10
     * and color -1.
     */
    private void initPaint()
    {
        strokePaint  = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);


    }

    /**
     * Replaces the list without redrawing; layers are left as they are, and earlier results of
     * getImages still refer to the old list.
     */
    public void clearImages() {
        images = new ArrayList<Object>();
    }

    /**
     * Swaps with the first other sticker whose block contains the point, comparing by reference.
     * Lifting inside the dragged sticker's own block, or outside every block, leaves everything
     * unchanged.
     */
    public void swapWithStickerAt(Sticker sticker, int x, int y) {

        for (int i = 0; i<images.size(); i++) {
            if (sticker != images.get(i)) {

                if (((Sticker) images.get(i)).getBlockRect().contains(x, y)) {
                    swapStickers(sticker, (Sticker) images.get(i));
                    break;
                }
            }
        }
    }
    /**
     * Exchanges only the bitmap and image path; each sticker keeps its block and is refit so the
     * new image covers it.
     */
    public void swapStickers(Sticker a, Sticker b)
    {
        Bitmap tempBitmap  = a.getBitmap();
        String tempPath = a.getImagePath();
        a.setBitmap(b.getBitmap());
        a.setImagePath(b.getImagePath());
        refitSticker(getResources(), a);


        b.setBitmap(tempBitmap);
        b.setImagePath(tempPath);
        refitSticker(getResources(), b);
        invalidate();
    }
    /**
     * Same cover fit as fitLastSticker, but centred on the block's own centre, and the sticker is
     * marked as swapped before loading.
     */
    private void refitSticker(Resources resources, Sticker sticker)
    {
        RectF imageBounds = sticker.getBlockRect();
        float mapWidth = imageBounds.width();
        float mapHeight = imageBounds.height();
        float bitmapWidth = sticker.getBitmap().getWidth();
        float bitmapHeight = sticker.getBitmap().getHeight();

        // scale so that the bitmap covers the whole block
        float widthRatio = mapWidth / bitmapWidth;
        float scaleFactor;
        scaleFactor = widthRatio;
        if (bitmapHeight *widthRatio < mapHeight)scaleFactor = mapHeight / bitmapHeight;
        sticker.swapped = true;
        sticker.load(resources, imageBounds.centerX(), imageBounds.centerY(), scaleFactor);

    }

    /**
     * The object only serves as a template and must be a Brush. Its settings are copied into the
     * brush fields, then currentBrush is cleared so the template is neither drawn nor pushed onto
     * the undo stack.
     */
    public void setDrawingObject(Object object)
    {
        currentBrush = (Brush) object;
        brushColor = currentBrush.getColor();
        brushSize = currentBrush.getSize();
        brushSpacing = currentBrush.getSpacing();
        brushDensity = currentBrush.getDensity();
        brushStyle = currentBrush.getStyle();
        currentBrush = null;
    }

    /**
     * Applies the flag to every entry in images and keeps it for isThreeDEnabled.
     */
    public void set3DEnabled(boolean set3DEnabled)
    {
        int size = images.size();
        for(int i=0;i<size; i++)
        {
            ((Sticker) images.get(i)).set3DEnabled(set3DEnabled);
        }
        threeDEnabled = set3DEnabled;
        invalidate();
    }
    public boolean isThreeDEnabled()
    {
        return threeDEnabled;
    }

}
