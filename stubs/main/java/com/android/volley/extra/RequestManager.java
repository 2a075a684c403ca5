/*
 * Stand-in for com.android.volley.extra.RequestManager, a helper of the Volley "extra" package that no
 * served Volley build holds. It keeps one request queue and one image loader of the real Volley 1.0.19
 * (com.mcxiaoke.volley:library) and hands them out; the app calls only getImageLoader().
 */
package com.android.volley.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private RequestManager() {
    }

    /** Called once by the Application. */
    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
