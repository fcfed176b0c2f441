/*
 * Applies image effects to one source bitmap on a single background thread and shows the results
 * in ImageViews. showFiltered answers from an in-memory map of weak references keyed by effect; on
 * a miss, queueLoad pushes a request onto a stack that the loader thread drains newest first. For
 * each request the loader runs applyFilter and stores the result in the map. If the view's tag
 * still names the same effect, it posts a BitmapSetter to the view's activity UI thread. The stack
 * also serves as the lock and wait/notify monitor between callers and the loader thread. stop ends
 * that thread for good, and clearCache empties the map and the cache folder off the UI thread.
 */
package com.km.movinggrids.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.km.movinggrids.filter.EffectCatalog.Effect;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FilterImageLoader {
    /**
     * Clears both the in-memory map and the files in cacheDir on an AsyncTask worker thread, so
     * deleting files does not block the UI.
     */
    public class ClearCacheTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] os) {
            // clearCache passes a Void[] as the whole varargs array, so the array's runtime type
            // is Void[] and this cast succeeds.
            return clearFiles((Void[])os);
        }

        protected Void clearFiles( Void... params )
        {
            // bitmapCache is a synchronized map, so clearing it here is safe against concurrent
            // gets and puts from the UI and loader threads, one call at a time.
            bitmapCache.clear();

            // listFiles returns null when cacheDir is not a directory or cannot be read; nothing
            // is deleted then.
            File[] files = cacheDir.listFiles();
            if (files == null)
                return null;

            // Only entries directly inside cacheDir are removed; File.delete fails on a non-empty
            // subfolder, and each result is ignored.
            for (File f:files)
                f.delete();

            return null;
        }

    }

    /**
     * Runnable that carries one filter result to its view; it must run on the UI thread because it
     * changes views.
     */
    class BitmapSetter implements Runnable
    {
        Bitmap bitmap;
        ImageView imageView;  
        View placeholderView;

        public BitmapSetter(Bitmap bitmap, ImageView iv, View v)
        {
            this.bitmap = bitmap;
            imageView = iv;  
            placeholderView = v;
        }

        @Override
        public void run() 
        {
            try
            {
                // The placeholder is hidden whether or not a bitmap arrived, so a failed job does
                // not leave it showing.
                if (placeholderView != null)
                    placeholderView.setVisibility(View.GONE);

                // A null bitmap comes from applyFilter when there is no source, the effect is not
                // listed, or the filter failed. Then the fixed placeholder image is used if
                // placeholderResId is not 0; otherwise the view keeps whatever it showed before.
                if(bitmap != null)  
                    imageView.setImageBitmap(bitmap);  
                else if (placeholderResId != 0)
                    imageView.setImageResource(placeholderResId);
            }
            catch(OutOfMemoryError ex)
            {
                // If setting the image runs out of memory, the bitmap is recycled and dropped, and
                // the error is only logged.
                if (bitmap != null)
                    bitmap.recycle();

                bitmap = null;
                System.gc();
                ex.printStackTrace();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }  

    /**
     * The single worker that drains taskStack; it is started at most once, by queueLoad, and ends
     * on interrupt or on an out-of-memory error.
     */
    class LoaderThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {		
                while(true)
                { 
                    // Sleeps until queueLoad pushes a request and calls notifyAll. The check is
                    // made under the lock, so a push cannot slip in between it and the wait.
                    synchronized(taskStack.stack)
                    {
                        // A plain if is enough: after any wake-up the size is tested again below,
                        // and an empty stack just loops back here.
                        if(taskStack.stack.size()==0)
                            taskStack.stack.wait();
                    }

                    if(taskStack.stack.size()!=0)
                    {
                        LoadRequest request;
                        synchronized(taskStack.stack)
                        {
                            // pop takes the newest request. If requests A, B and C are pushed in
                            // that order, C is filtered first, so the view asked for last is
                            // served soonest.
                            request=taskStack.stack.pop();
                        }

                        //Apply the filter to the source bitmap.  
                        Bitmap bmp = applyFilter(request.filter, request.imagePath);
                        // A null result is stored too, as a WeakReference to null. The next
                        // showFiltered for that effect then finds an entry with no bitmap, hides
                        // the placeholder and queues the job again.
                        bitmapCache.put(request.filter, new WeakReference<Bitmap>(bmp));
                        // Each queued ImageView must carry an Effect tag, set by the caller. Any
                        // other tag makes the cast or equals call throw, which is not caught here
                        // and ends the thread. If the tag now names a different effect, the result
                        // is cached but not shown.
                        if (((Effect) request.imageView.getTag()).equals(request.filter))
                        {
                            BitmapSetter bitmapSetter = new BitmapSetter(bmp,request.imageView, request.placeholder);  
                            // The view's context must be an Activity, since the result is handed
                            // to that activity's UI thread.
                            Activity a=(Activity)request.imageView.getContext();
                            a.runOnUiThread(bitmapSetter); 
                        }
                    }

                    // Thread.interrupted clears the flag while reading it. An interrupt that
                    // arrives while a job runs ends the loop after that job; one that arrives
                    // during wait throws InterruptedException instead.
                    if(Thread.interrupted())
                        break;
                }
            }
            catch(OutOfMemoryError ex)
            {
                // The loop has exited at this point. queueLoad starts the thread only from the NEW
                // state, so no later request is processed. A filter running out of memory does not
                // get here: applyFilter catches that and yields null.
                ex.printStackTrace();
                System.gc();
            }
            catch(InterruptedException e){}
        }
    }

    /**
     * Pending requests. The stack object is also the monitor that queueLoad and the loader thread
     * lock and wait on.
     */
    class TaskStack
    {    
        private Stack<LoadRequest> stack=new Stack<LoadRequest>();

        /**
         * Drops every pending request for this view, matched by reference, so a recycled view does
         * not show an old job's result.
         */
        public void cancelFor(ImageView view)
        {
            try
            {
                int j=0;
                while(j<stack.size())
                {
                    // After a removal, j is not advanced because later elements shift down. For
                    // view V and stack [X, V, V, Y]: j=1 removes V, j=1 removes V again, j=1 keeps
                    // Y, and j=2 ends the loop with [X, Y].
                    if(stack.get(j).imageView==view)
                    {
                        stack.remove(j);
                        continue;
                    }

                    j++;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    } 

    /**
     * One pending filter job. imagePath is passed on to applyFilter, which does not read it.
     */
    private class LoadRequest
    {
        /**
         * Used as the map key and compared with the view's tag, so it decides both caching and
         * whether the result is displayed.
         */
        public Effect filter;
        public ImageView imageView;
        public String imagePath;
        public View placeholder;

        public LoadRequest(Effect filter, String imagePath, ImageView iv, View placeholder) 
        {
            this.filter = filter;
            this.imageView = iv;
            this.imagePath = imagePath;
            this.placeholder = placeholder;
        }
    }

    private static final String TAG = FilterImageLoader.class.getSimpleName();

    int maxWidth;

    int maxHeight;

    Bitmap sourceBitmap;

    /**
     * Keyed by effect alone, not by source or image path. Weak references let the garbage
     * collector reclaim results that no view holds. It is shared by the UI thread, the loader
     * thread and ClearCacheTask.
     */
    private Map<Effect, WeakReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<Effect, WeakReference<Bitmap>>());

    /**
     * Holds the external storage folder when storage is mounted, else the app's internal cache
     * folder; created with parent folders if missing.
     */
    private File cacheDir;
    TaskStack taskStack = new TaskStack();
    LoaderThread loaderThread = new LoaderThread();

    /**
     * 0 means there is no placeholder image; BitmapSetter then leaves the view unchanged for a
     * null result.
     */
    final int placeholderResId;

    public FilterImageLoader(Context context, int defaultImgResId, int width, int height)
    {
        maxWidth = width;
        maxHeight = height;

        //Make the background thread low priority. This way it will not affect the UI performance  
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);

        //Find the dir to save cached images  
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(),"/dexati/filters/cache");  
        else
            cacheDir = context.getCacheDir();  

        if(!cacheDir.exists())  
            cacheDir.mkdirs();  

        placeholderResId = defaultImgResId;
    }

    /**
     * Must be called on the UI thread, since a cache hit sets the image directly. On a miss the
     * view is filled later by the loader thread.
     */
    public void showFiltered(Effect filter, String imagePath, Context context, ImageView iv, View placeholder) 
    {
        WeakReference<Bitmap> refBmp = bitmapCache.get(filter);
        Bitmap bmp = null;
        if (refBmp != null)
            bmp = refBmp.get();

        if (bmp == null)
        {
            if (placeholder != null)
            {
                // An entry that exists but yields no bitmap (collected, or a stored null) hides
                // the placeholder. With no entry at all, the placeholder is shown while the job
                // runs. containsKey re-checks the entry in case the map was cleared after the get.
                if (refBmp != null && bitmapCache.containsKey(filter))    
                    placeholder.setVisibility(View.GONE);
                else
                    placeholder.setVisibility(View.VISIBLE);
            }

            //queue the filter job for the loader thread  
            queueLoad(filter, imagePath, context, iv, placeholder);  
        }
        else
        {
            if (placeholder != null)
                placeholder.setVisibility(View.GONE); 

            iv.setImageBitmap(bmp);  
        }
    }

    private void queueLoad(Effect filter, String imagePath, Context context, ImageView iv, View placeholder) 
    {
        //This ImageView might have been used for other images, so we clear   
        //the queue of old tasks before starting.  
        taskStack.cancelFor(iv);  
        LoadRequest request = new LoadRequest(filter, imagePath, iv, placeholder);

        synchronized(taskStack.stack)
        {
            // Pushing and notifying under the same lock the loader waits on means the wake-up
            // cannot be missed between its size check and its wait.
            taskStack.stack.push(request); 
            taskStack.stack.notifyAll();  
        }

        //Start thread if it's not started yet  
        if(loaderThread.getState()==Thread.State.NEW)
            loaderThread.start();
    }

    public void clearCache()
    {
        new ClearCacheTask().execute(new Void[]{});
    }

    /**
     * Ends the loader thread, so a screen that is left no longer holds it, the source bitmap and
     * the views. Requests queued afterwards are not processed.
     */
    public void stop()
    {
        // Interrupting ends the loader whether it is waiting or in the middle of a job; see the
        // interrupt handling in LoaderThread.run.
        loaderThread.interrupt();
    }

    /**
     * Runs on the loader thread. Returns null when no source is set, for an effect not listed, or
     * when a filter throws an Exception or runs out of memory. Original returns the source bitmap
     * itself, not a copy.
     */
    public Bitmap applyFilter(Effect filter, String imagePath)
    {
        Bitmap bitmap = null;

        if (sourceBitmap == null)
            return bitmap;

        try
        {
            // Enum constants are compared by identity, and the first matching branch wins. The
            // numeric arguments are passed unchanged to ImageEffects.
            if (filter == EffectCatalog.Effect.Original)
                bitmap = sourceBitmap;
            else if (filter == EffectCatalog.Effect.Sepia)
                bitmap = ImageEffects.sepia(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Saturate)
                bitmap = ImageEffects.saturate(sourceBitmap, -70);
            else if (filter == EffectCatalog.Effect.Contrast)
                bitmap = ImageEffects.contrast(sourceBitmap, 70);
            else if (filter == EffectCatalog.Effect.Sharpen)
                bitmap = ImageEffects.sharpen(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Blur)
                bitmap = ImageEffects.blur(sourceBitmap, 5);
            else if (filter == EffectCatalog.Effect.Gama)
                bitmap = ImageEffects.gamma(sourceBitmap, 15);
            else if (filter == EffectCatalog.Effect.Posterize)
                bitmap = ImageEffects.posterize(sourceBitmap, 8);
            else if (filter == EffectCatalog.Effect.Invert)
                bitmap = ImageEffects.invert(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Alpha)
                bitmap = ImageEffects.alpha(sourceBitmap, 10);
            else if (filter == EffectCatalog.Effect.Brighten)
                bitmap = ImageEffects.brighten(sourceBitmap, 30);
            else if (filter == EffectCatalog.Effect.BoostRed)
                bitmap = ImageEffects.boostRed(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Adjust)
                bitmap = ImageEffects.adjust(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Slumber)
                bitmap = ImageEffects.shiftColors(sourceBitmap, 0, 0, -30);
            else if (filter == EffectCatalog.Effect.Perpeta)
                bitmap = ImageEffects.shiftColors(sourceBitmap, 28, 22, -16);
            else if (filter == EffectCatalog.Effect.Greenish)
                bitmap = ImageEffects.shiftColors(sourceBitmap, -14, 24, -15);
            else if (filter == EffectCatalog.Effect.Expose)
                bitmap = ImageEffects.expose(sourceBitmap, 10);
            else if (filter == EffectCatalog.Effect.Lomo)
                bitmap = ImageEffects.lomo(sourceBitmap);
            else if (filter == EffectCatalog.Effect.EarlyBird)
                bitmap = ImageEffects.earlyBird(sourceBitmap);
            else if (filter == EffectCatalog.Effect.EarlyBird2)
                bitmap = ImageEffects.earlyBird2(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Anna1)
                bitmap = ImageEffects.anna1(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Anna2)
                bitmap = ImageEffects.anna2(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Sepia2)
                bitmap = ImageEffects.sepia2(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Bluegreen)
                bitmap = ImageEffects.bluegreen(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Pop1)
                bitmap = ImageEffects.pop1(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Pop2)
                bitmap = ImageEffects.pop2(sourceBitmap);
            else if (filter == EffectCatalog.Effect.RedScale)
                bitmap = ImageEffects.redScale(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Gray)
                bitmap = ImageEffects.gray(sourceBitmap);
            else if (filter == EffectCatalog.Effect.Toster)
                bitmap = ImageEffects.toster(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect1)
                bitmap = ImageEffects.dxEffect1(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect2)
                bitmap = ImageEffects.dxEffect2(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect3)
                bitmap = ImageEffects.dxEffect3(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect4)
                bitmap = ImageEffects.dxEffect4(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect5)
                bitmap = ImageEffects.dxEffect5(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect6)
                bitmap = ImageEffects.dxEffect6(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect7)
                bitmap = ImageEffects.dxEffect7(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect8)
                bitmap = ImageEffects.dxEffect8(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect9)
                bitmap = ImageEffects.dxEffect9(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect10)
                bitmap = ImageEffects.dxEffect10(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect11)
                bitmap = ImageEffects.dxEffect11(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect12)
                bitmap = ImageEffects.dxEffect12(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect13)
                bitmap = ImageEffects.dxEffect13(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect14)
                bitmap = ImageEffects.dxEffect14(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect15)
                bitmap = ImageEffects.dxEffect15(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect16)
                bitmap = ImageEffects.dxEffect16(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect17)
                bitmap = ImageEffects.dxEffect17(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect18)
                bitmap = ImageEffects.dxEffect18(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect19)
                bitmap = ImageEffects.dxEffect19(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect20)
                bitmap = ImageEffects.dxEffect20(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect21)
                bitmap = ImageEffects.dxEffect21(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect22)
                bitmap = ImageEffects.dxEffect22(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect23)
                bitmap = ImageEffects.dxEffect23(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect24)
                bitmap = ImageEffects.dxEffect24(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect25)
                bitmap = ImageEffects.dxEffect25(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect26)
                bitmap = ImageEffects.dxEffect26(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect27)
                bitmap = ImageEffects.dxEffect27(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect28)
                bitmap = ImageEffects.dxEffect28(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect29)
                bitmap = ImageEffects.dxEffect29(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect30)
                bitmap = ImageEffects.dxEffect30(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect31)
                bitmap = ImageEffects.dxEffect31(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect32)
                bitmap = ImageEffects.dxEffect32(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect33)
                bitmap = ImageEffects.dxEffect33(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect34)
                bitmap = ImageEffects.dxEffect34(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect35)
                bitmap = ImageEffects.dxEffect35(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect36)
                bitmap = ImageEffects.dxEffect36(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect37)
                bitmap = ImageEffects.dxEffect37(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect38)
                bitmap = ImageEffects.dxEffect38(sourceBitmap);
            else if (filter == EffectCatalog.Effect.DXeffect39)
                bitmap = ImageEffects.dxEffect39(sourceBitmap);
        }
        catch(Exception | OutOfMemoryError ex)
        {
            // Out of memory on a large source gives null for this effect only; the loader thread
            // goes on with the next request.
            ex.printStackTrace();
        }

        // Still null when no branch matched the effect.
        return bitmap;
    }

    public void setSource(Bitmap bitmap)
    {
        // Cached results are keyed by effect only, so after a new source is set, clearCache is
        // needed before showFiltered stops answering with bitmaps made from the old one.
        sourceBitmap = bitmap;
    }
}
