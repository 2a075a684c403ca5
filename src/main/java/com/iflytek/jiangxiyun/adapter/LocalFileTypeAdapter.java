/*
 * Binds a list of local file entries to list rows, showing each entry's name, formatted size, a
 * check image for its selected flag, and an icon. Images and videos, judged by path, get a
 * thumbnail from the shared icon helper; all other files get an icon chosen from their extension.
 * The adapter keeps the caller's list by reference, so getView and the two bulk selection methods
 * read and change the same IFileInfo objects. Neither selection method redraws the list, so the
 * caller has to refresh the view afterwards.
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
import com.iflytek.jiangxiyun.file.FileSizeUtil;
import com.iflytek.jiangxiyun.file.IFileIconHelper;
import com.iflytek.jiangxiyun.file.IFileInfo;
import com.iflytek.jiangxiyun.file.IFileUtils;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.Iterator;
import java.util.List;

public class LocalFileTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied: the caller's later changes to this list show up in getCount
     * and getView.
     */
    private List<IFileInfo> resList;
    private LayoutInflater layoutInflater;

    public LocalFileTypeAdapter(Context context, List<IFileInfo> resList) {
        this.context = context;
        this.resList = resList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public IFileInfo getItem(int position) {
        return resList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A new row is inflated and its four child views are looked up once; a recycled row
        // carries its ViewHolder in its tag, which skips findViewById.
        if(convertView == null){
            mViewHolder = new ViewHolder();
            // Inflating with a null parent means the root layout params in the item layout are not
            // applied by the list.
            convertView = layoutInflater.inflate(R.layout.local_file_item_view,null);
            mViewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.file_img_icon);
            mViewHolder.file_img_name = (TextView) convertView.findViewById(R.id.file_img_name);
            mViewHolder.file_txt_size = (TextView) convertView.findViewById(R.id.file_txt_size);
            mViewHolder.file_img_select = (ImageView)convertView.findViewById(R.id.file_img_select);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        IFileInfo fileInfo = resList.get(position);
        mViewHolder.file_img_name.setText(fileInfo.name);
        //选择状态
        if(fileInfo.selected){
            mViewHolder.file_img_select.setImageResource(R.drawable.send_hook_selected);
        }else{
            mViewHolder.file_img_select.setImageResource(R.drawable.send_hook_normal);
        }

        if(IFileUtils.checkIsImage(fileInfo.path) || IFileUtils.checkIsVideo(fileInfo.path)){
            //图片、视频文件设置缩略图
            IFileIconHelper.getInstance(context).setIcon(fileInfo,mViewHolder.file_img_icon);
        }else{
            //其他文件设置文件类型图标
            SDCardOperateUtil.setResTypeIcon(SDCardOperateUtil.getFileExtension(fileInfo.path),mViewHolder.file_img_icon);
        }

        // length is a raw byte count, turned into readable text by the size formatter.
        mViewHolder.file_txt_size.setText(FileSizeUtil.formetFileSize(fileInfo.length));

        return convertView;
    }

    class ViewHolder{
        ImageView file_img_icon;
        TextView file_img_name;
        TextView file_txt_size;
        ImageView file_img_select;
    }

    //清除全部局部文件选中状态
    public void clearSelectedStatus(){
        Iterator<IFileInfo> listGriditer = resList.iterator();
        while(listGriditer.hasNext()){
            IFileInfo mIFileInfo = listGriditer.next();
            mIFileInfo.selected = false;
        }
    }
    //设置所有选中状态
    public void setSelectedStatus(){
        Iterator<IFileInfo> listGriditer = resList.iterator();
        while(listGriditer.hasNext()){
            IFileInfo mIFileInfo = listGriditer.next();
            mIFileInfo.selected = true;
        }
    }
}
