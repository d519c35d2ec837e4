/*
 * Sets up the app-wide ImageLoader once per process, before any activity runs. Every displayImage
 * call, such as the avatar in MainActivity, relies on this init.
 */
package com.vellalin.renverex;

import android.app.Application;
import android.content.res.Configuration;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MyApplication extends Application {
    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mkdir creates only the last folder of the path, so this succeeds only if its parent
        // already exists.
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        if (!cacheDir.exists())
            cacheDir.mkdir();
        // These defaults apply to calls without their own options. Images skip the memory cache,
        // go to disk, and are decoded at an integer sample size to cut memory use.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Tasks run in the order they were queued. Only one size of each image is kept in memory,
        // in a cache of weak references.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(300 * 1024 * 1024)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .imageDecoder(new BaseImageDecoder(false))
                .build();
        // init must run before ImageLoader.getInstance() is used to display anything.
        ImageLoader.getInstance().init(config);
    }
}
