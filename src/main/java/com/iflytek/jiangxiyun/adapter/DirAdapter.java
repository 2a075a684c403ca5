/*
 * List adapter over a caller-supplied list of NetDiskFile entries, showing each entry's name field
 * in a folder row; items and ids come straight from the list by position.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.file.NetDiskFile;

import java.util.List;

/**
 *
 * Class Name: DirAdapter Function: 文件夹显示适配器<br>
 * 为网盘显示的适配器
 *
 */
public class DirAdapter extends BaseAdapter {
    /**
     * 当前上下文
     */
    private Context context;

    /**
     * 要显示的资源
     */
    private List<NetDiskFile> resList;

    /**
     * 布局容纳器
     */
    private LayoutInflater layoutInflater;


    /**
     * Function: 构造函数
     *
     * @param context :当前的上下文
     * @param resList :要显示的资源
     */
    public DirAdapter(Context context, List<NetDiskFile> resList) {
        super();
        this.context = context;
        // Stored by reference, so changes the caller makes to the list show once the adapter is
        // told to refresh.
        this.resList = resList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // An empty list yields zero rows; a null list throws at the first size() call.
        return resList.size();
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public NetDiskFile getItem(int position) {
        return resList.get(position);
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an entry when the list is
        // reordered.
        return position;
    }

    /**
     * Function: 重写了getView的方法
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // 第一次进入卡片
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root layout params of the row layout are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.file_dir_item_view, null);
            // 文件夹的图标
            viewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.img_file_dir_icon);
            // 文件的名字
            viewHolder.file_txt_name = (TextView) convertView.findViewById(R.id.txt_file_dir_name);
            // 把数据装包起来
            convertView.setTag(viewHolder);
        } else {
            // 获得已经有的view
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the name is bound per row, and the icon view is left as the layout defines it, so
        // every row shows the same icon; a null name shows as empty text.
        NetDiskFile fileInfo = resList.get(position);
        // 设置文件夹的名字
        viewHolder.file_txt_name.setText(fileInfo.name);
        return convertView;
    }

    /**
     * Function: 视图刷新缓冲类
     */
    class ViewHolder {
        /**
         * 文件夹的图标
         */
        ImageView file_img_icon;

        /**
         * 文件的名字
         */
        TextView file_txt_name;
    }
}
