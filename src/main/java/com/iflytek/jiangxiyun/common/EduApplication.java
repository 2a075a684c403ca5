/*
 * Acts as the application object. It runs the chat module's startup first, then keeps a static
 * application context, one shared asynchronous HTTP client and the Volley request manager setup.
 * It also builds the image display options the adapters pass to the image loader: network
 * thumbnails, local thumbnails, round avatars and a failure-only set. Each option getter builds a
 * new options object on every call. The client and context are only set once onCreate has run.
 */
package com.iflytek.jiangxiyun.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.extra.RequestManager;
import com.iflytek.im.application.MyApplication;
import com.iflytek.jiangxiyun.R;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序入口：在即时通讯模块的初始化之上，
 * 保存任务栈中的activity、共享的网络请求客户端和图片显示选项
 */
public class EduApplication extends MyApplication {

    /**
     * Static so that code without a Context can reach the application through getContext. It stays
     * null until onCreate assigns it.
     */
    private static Context context;

    /**
     * A public, mutable list of activities; this class never adds to it or reads it.
     */
    public List<Activity> activityList = new LinkedList<Activity>();

    private AsyncHttpClient client;

    @Override
    public void onCreate() {
        // The parent's startup runs first, so the chat module is set up before this class's own
        // fields.
        super.onCreate();
        context = getApplicationContext();
        client = new AsyncHttpClient();
        // RequestManager is set up with this application as its context before any Volley request
        // is made through it.
        RequestManager.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    /** 网络缩略图 */
    public DisplayImageOptions getOptionsForThumb() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.image_failed)
                .showImageOnFail(R.drawable.image_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 本地图片缩略图 */
    public DisplayImageOptions getLocalOptionsForThumb() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_failed)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 圆形头像 */
    public DisplayImageOptions getOptionsForCircleAvatar() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 加载失败时显示默认图 */
    public static DisplayImageOptions getOptionsForFail() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_failed)
                .showImageOnFail(R.drawable.image_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
