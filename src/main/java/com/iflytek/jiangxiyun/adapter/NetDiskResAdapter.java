/*
 * Shows shared network-disk resources, one row per UserShareInfo. Each row takes its icon, name
 * and size from the share's nested NetDiskResInfo, and its time from the share itself. The list is
 * held by reference. Rows are recycled through a ViewHolder kept in the view's tag, so child
 * lookups happen only when a row is first inflated.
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
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.file.FileSizeUtil;
import com.iflytek.jiangxiyun.models.NetDiskResInfo;
import com.iflytek.jiangxiyun.models.UserShareInfo;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.List;

public class NetDiskResAdapter extends BaseAdapter {

    private Context context;
    private List<UserShareInfo> resList;
    private LayoutInflater layoutInflater;
    private EduApplication app;

    public NetDiskResAdapter(Context context, List<UserShareInfo> resList) {
        this.context = context;
        this.resList = resList;
        this.layoutInflater = LayoutInflater.from(context);
        app = (EduApplication)context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public Object getItem(int position) {
        return resList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder = null;
        // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
        // reuses that holder, and only its content is rebound below.
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.netdisk_res_item_view,null);
            mViewHolder.imgResIcon = (ImageView) convertView.findViewById(R.id.img_res_icon);
            mViewHolder.txtResName = (TextView) convertView.findViewById(R.id.txt_res_name);
            mViewHolder.txtResSize = (TextView) convertView.findViewById(R.id.txt_res_size);
            mViewHolder.txtResTime = (TextView) convertView.findViewById(R.id.txt_res_time);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        // getResourceinfo() must not return null, because the fields below are read from it
        // immediately.
        NetDiskResInfo resInfo = resList.get(position).getResourceinfo();

        //设置图标
        SDCardOperateUtil.setResTypeIcon(resInfo.getExtension(),mViewHolder.imgResIcon);

        mViewHolder.txtResName.setText(resInfo.getResName());
        // The size is a raw byte count formatted for display, behind a fixed label meaning "size".
        mViewHolder.txtResSize.setText("大小："+FileSizeUtil.formetFileSize(resInfo.getSize()));
        // The share time is shown exactly as it comes from the model, behind a label meaning
        // "modified time".
        mViewHolder.txtResTime.setText("修改时间:"+resList.get(position).getSharetime());

        return convertView;
    }

    class ViewHolder{
         ImageView imgResIcon;
         TextView txtResName;
         TextView txtResSize;
         TextView txtResTime;
    }
}
