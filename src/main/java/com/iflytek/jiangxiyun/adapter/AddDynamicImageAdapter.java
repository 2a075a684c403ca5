/*
 * Grid adapter over a caller-supplied list of SelectPhotoModel items. An item typed "from_camera"
 * shows only an add button, and every other item shows its thumbnail with a delete button. Tapping
 * add sends a message to the caller's Handler, while tapping delete removes the item from the same
 * list object the caller passed in and refreshes the grid, so the caller sees the removal too.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.SelectPhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 *
 * Class Name: AddDynamicImageAdapter Function: 添加动态的显示图片适配器
 * 判断了类型重写adapter的方法
 */
public class AddDynamicImageAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so deletions made here change the caller's list.
     */
    private ArrayList<SelectPhotoModel> selectPhotoModels;
    private Context context;
    private EduApplication app;
    private Handler handler;

    public AddDynamicImageAdapter(Context context, ArrayList<SelectPhotoModel> selectPhotoModels, Handler handler) {
        super();
        this.selectPhotoModels = selectPhotoModels;
        this.context = context;
        // The cast assumes the application object is an EduApplication; it supplies the thumbnail
        // display options used below.
        app = (EduApplication) context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return selectPhotoModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0, so callers read items from the
        // list itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout params on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.add_dynamic_add_image_item, null);
            // 添加dynamic的item
            viewHolder.image = (ImageView) convertView.findViewById(R.id.add_dynamic_item_image);
            // 摄像机的图片
            viewHolder.add = (ImageView) convertView.findViewById(R.id.select_camera_item_addimage);
            // 删除的图片
            viewHolder.del = (ImageView) convertView.findViewById(R.id.add_dynamic_item_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 判断一下type的类型
        if ("from_camera".equals(selectPhotoModels.get(position).getType())) {
            // 来自摄像机的图片
            // 显示加号
            viewHolder.add.setVisibility(View.VISIBLE);
            // 删除按钮隐藏
            viewHolder.del.setVisibility(View.GONE);
            // 图片隐藏
            viewHolder.image.setVisibility(View.GONE);
            // Sends an empty message with what = 1; what happens next is decided by the Handler
            // given to the constructor.
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            // 来自图片的图片
            // 隐藏加号
            viewHolder.add.setVisibility(View.GONE);
            // The position is captured at bind time; after a removal, notifyDataSetChanged rebinds
            // the rows, so each listener gets a fresh position.
            viewHolder.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 删除
                    selectPhotoModels.remove(position);
                    notifyDataSetChanged();
                }
            });
            // Both views are made visible here because a recycled row may come from a
            // "from_camera" item that hid them.
            viewHolder.del.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.VISIBLE);
            // 缩放
            viewHolder.image.setScaleType(ImageView.ScaleType.MATRIX);
            try {
                String imageName = URLDecoder.decode(//
                        Uri.fromFile(new File(selectPhotoModels.get(position).getPath())).toString(),
                        "utf-8");
                // 载入图片
                ImageLoader.getInstance().displayImage(imageName,
                        viewHolder.image, app.getLocalOptionsForThumb());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView add;
        ImageView del;
    }

}
