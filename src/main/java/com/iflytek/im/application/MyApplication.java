/*
 * Runs the process-wide setup when the app starts. onCreate first lets the base application
 * initialise, then loads the emotion map and points AppConfig at the MyConnectionConfiguration
 * singleton, so host lookups fall back to its host table. Last, it configures the global
 * ImageLoader, which must be initialised before any image is displayed.
 */
package com.iflytek.im.application;

import android.content.Context;
import android.graphics.Bitmap;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.utils.EmoUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.jivesoftware.smack.UnicLog;

public class MyApplication extends IFlyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        EmoUtils.initEmotionMAP(this);
        AppConfig.init(MyConnectionConfiguration.getInstance());
        initDrawableCache();
        initImageLoader(this);
        UnicLog.mine();
    }

    private void initDrawableCache() {
    }

    /**
     * Loading, empty-URI and failed images all show the same placeholder. RGB_565 uses 2 bytes per
     * pixel instead of 4 for ARGB_8888, halving bitmap memory.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.men) // resource or drawable
                .showImageForEmptyUri(R.drawable.men) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.men)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Priority is NORM_PRIORITY - 2 = 5 - 2 = 3, below normal threads. Each URI is kept at
        // only one size in memory, and disk files are named by MD5. LIFO loads the newest requests
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
