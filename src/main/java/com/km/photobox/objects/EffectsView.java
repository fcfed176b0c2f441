/*
 * Draws one bitmap centered in the view, scaled to the largest size that keeps its aspect ratio,
 * and records the drawn area in the public bounds field. setBitmap stores the image and
 * invalidates the view, so onDraw recomputes bounds from the current view size on each pass.
 */
package com.km.photobox.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class EffectsView extends View
{
    private Bitmap bitmap;
    /**
     * Holds the rectangle of the last drawn bitmap in view coordinates, and keeps its old values
     * while no bitmap is set.
     */
    public RectF bounds = new RectF();
    
    public EffectsView(Context context) {
        this(context,null);
    }

    public EffectsView(Context context,AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public EffectsView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (bitmap != null) {

            // Scale the bitmap to fit the view while keeping its aspect ratio
            float aspectRatio=(1.0f*bitmap.getWidth()/bitmap.getHeight());

            // First tries the full view width: a 2000x1000 bitmap in a 1080x1920 view gives
            // 1080x540 with top 690.
            float newWidth = 1.0f*this.getWidth();
            float newHeight = newWidth / aspectRatio;

            bounds.top=(this.getHeight()-newHeight)/2.0f;
            bounds.bottom=(this.getHeight()-newHeight)/2.0f;

            // If the full width makes the image too tall, it fits the height instead: a 1000x1000
            // bitmap in a 1080x600 view gives 600x600 at left 240, top 0.
            if(newHeight> this.getHeight()*1.0f)
            {
                newHeight=this.getHeight();
                newWidth=(this.getHeight()*1.0f)*aspectRatio;
                bounds.left=(this.getWidth()-newWidth)/2.0f;
                bounds.right=(this.getWidth()-newWidth)/2.0f;
                bounds.top=0;
                bounds.bottom=0;
                Log.e("View",this.getHeight()+" height : newHeight"+newHeight);
            }
            else
               bounds.left=0;
            // Right and bottom are derived here from left, top and the final size, replacing the
            // values assigned above.
            bounds.right=bounds.left+newWidth;
            bounds.bottom=bounds.top+newHeight;
            Log.v("value","" +bounds.left);
                // The int casts truncate fractional edges toward zero.
                Rect rect=new Rect((int)bounds.left,(int)bounds.top,(int)(bounds.left+newWidth),(int)(bounds.top+newHeight));
                canvas.drawBitmap(bitmap,null,rect,null);


        }
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * Always returns 0.
     */
    public int setBitmap(Bitmap bmp)
    {
        this.bitmap =bmp;
        invalidate();
        return 0;
    }
}
