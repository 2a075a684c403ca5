/*
 * Acts as the Html.ImageGetter for one TextView and one HTML string. The first request for a
 * source starts an asynchronous load and returns null. Once the bitmap arrives, it is scaled to
 * the text width, cached and the whole HTML is set again, so the new fromHtml pass finds it in the
 * cache.
 */
package com.iflytek.jiangxiyun.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示文章内容中的网络图片: 先占位, 图片下载完成后重新显示整段 HTML
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;
    private TextView textView;
    private String html;
    /**
     * The cache belongs to this instance and is keyed by image source; entries are never removed.
     */
    private Map<String, Drawable> loaded = new HashMap<String, Drawable>();

    public HtmlImageGetter(Context context, TextView textView, String html) {
        this.context = context;
        this.textView = textView;
        this.html = html;
    }

    @Override
    public Drawable getDrawable(final String source) {
        Drawable drawable = loaded.get(source);
        if (drawable != null) {
            return drawable;
        }
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A source requested twice before loading finishes starts two loads; this check
                // lets only the first result store and re-render.
                if (loadedImage == null || loaded.containsKey(source)) {
                    return;
                }
                BitmapDrawable image = new BitmapDrawable(context.getResources(), loadedImage);
                // 按文本框宽度等比缩小
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    // Scales proportionally, so 1200x800 in 600 px of content width becomes
                    // 600x400. A width of 0 before layout leaves the original size.
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                image.setBounds(0, 0, width, height);
                loaded.put(source, image);
                textView.setText(Html.fromHtml(html, HtmlImageGetter.this, null));
            }
        });
        return null;
    }
}
