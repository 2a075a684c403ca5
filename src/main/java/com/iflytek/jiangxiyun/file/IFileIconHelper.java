/*
 * Makes thumbnails of local image and video files off the UI thread. setIcon first checks an
 * in-memory cache; on a miss it clears the view and queues createThumbnail on one background
 * thread. The result is cached and handed back to the main thread, where it is shown only if the
 * view's tag still holds the same path. The single instance is shared by every caller.
 */
package com.iflytek.jiangxiyun.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片、视频文件的缩略图: 在后台线程生成, 生成后放进缓存并显示到 ImageView 上
 */
public class IFileIconHelper {

    private static final int THUMB_SIZE = 96;
    private static IFileIconHelper instance;

    /**
     * Holds at most 64 bitmaps, because LruCache counts entries when sizeOf is not overridden.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
    /**
     * One worker thread, so thumbnails are made one at a time in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized IFileIconHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IFileIconHelper();
        }
        return instance;
    }

    public void setIcon(IFileInfo fileInfo, final ImageView imageView) {
        final String path = fileInfo.path;
        // 列表复用 ImageView 时, 只有最后一次请求的结果才显示
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears any image left over from a recycled row while the thumbnail is being built.
        imageView.setImageBitmap(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createThumbnail(path);
                // A file that cannot be decoded leaves the view blank and is not cached, so it is
                // tried again on the next request.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap createThumbnail(String path) {
        if (IFileUtils.checkIsVideo(path)) {
            // Videos use the platform's micro-kind thumbnail instead of decoding the file.
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while the image would still be at least 96 px on both sides. For
        // example, a 4000x3000 image stops at 16 and decodes to about 250x187.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
