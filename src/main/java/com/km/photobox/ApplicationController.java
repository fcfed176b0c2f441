/*
 * Sets up the app-wide image loader once, when the application process is created, so every screen
 * shares one configured `ImageLoader` instance. Images show a loading drawable, are cached in
 * memory and on disk, and are scaled to exactly fit their target views. A pool of 5 worker threads
 * fetches them.
 */
package com.km.photobox;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ApplicationController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Configure the image loading library once for the whole app
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loader).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5).threadPriority(4).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
                .memoryCache(new LRULimitedMemoryCache(10485760)).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build());
    }
}
