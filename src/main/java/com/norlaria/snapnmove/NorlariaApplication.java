/*
 * Sets up Crashlytics and a process-wide image loader when the application starts, and holds
 * static flags that activities read and set.
 */
package com.norlaria.snapnmove;

import android.app.Application;
import android.content.Context;

import io.fabric.sdk.android.Fabric;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class NorlariaApplication extends Application {

    /**
     * LaunchActivity sets isAppInForeground true in onCreate and false in onDestroy.
     */
    public static Boolean isAppInForeground = false, isInitialized = false;

    /**
     * Static so it can be called with any context; each call builds a configuration and hands it
     * to ImageLoader.getInstance().
     */
    public static void initImageLoader(Context context) {
        // Three worker threads at priority 3, newest request first (LIFO), one cached size per
        // image, and weakly referenced bitmaps that the collector may drop.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(3)
            .denyCacheImageMultipleSizesInMemory()
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .threadPoolSize(3)
            .memoryCache(new WeakMemoryCache()).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        initImageLoader(getApplicationContext());
    }
}
