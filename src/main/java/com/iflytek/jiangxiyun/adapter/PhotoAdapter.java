/*
 * Fills a photo grid with one thumbnail per PhotoInfo. Cells are inflated once and reused. Each
 * bind hands the photo's save path to the shared image loader with the network thumbnail options
 * from the application object. Those options cache in memory and on disk and show placeholders
 * while loading or on failure.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.PhotoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 个人相册网格: 每格一张照片的缩略图
 */
public class PhotoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PhotoInfo> photoList;
    private EduApplication app;

    public PhotoAdapter(Context context, ArrayList<PhotoInfo> photoList) {
        this.context = context;
        this.photoList = photoList;
        // The cast requires the app's Application class to be EduApplication, which supplies the
        // thumbnail options.
        app = (EduApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public PhotoInfo getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_item_view, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.photo_item_img);
        // Each call to getOptionsForThumb builds a new options object. A null or failed path shows
        // the failure drawable, and the loading drawable is shown until the image arrives.
        ImageLoader.getInstance().displayImage(photoList.get(position).getSavepath(), image, app.getOptionsForThumb());
        return convertView;
    }
}
