/*
 * Lists resources, one row per ResourceInfo, showing a type icon chosen from the file extension,
 * the name, a star rating and a description. The rating is the model's score count scaled down by
 * 20. Rows are recycled through a ViewHolder stored in the view's tag, and every field is reset on
 * each bind, so recycled rows show only the current item.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.ResourceInfo;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.List;

public class ResourceAdapter extends BaseAdapter {

    private Context context;
    private List<ResourceInfo> resList;
    private LayoutInflater layoutInflater;
    private EduApplication app;


    public ResourceAdapter(Context context, List<ResourceInfo> resList) {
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
    public ResourceInfo getItem(int position) {
        return resList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder = null;
        // Child views are looked up once per inflated row; recycled rows get their holder back
        // from the tag.
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.resource_item_view,null);
            mViewHolder.riv_img_icon = (ImageView) convertView.findViewById(R.id.riv_img_icon);
            mViewHolder.riv_img_resTitle = (TextView) convertView.findViewById(R.id.riv_img_resTitle);
            mViewHolder.riv_rb_ratting = (RatingBar) convertView.findViewById(R.id.riv_rb_ratting);
            mViewHolder.riv_tv_resDescription = (TextView) convertView.findViewById(R.id.riv_tv_resDescription);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        SDCardOperateUtil.setResTypeIcon(resList.get(position).getExtension(),mViewHolder.riv_img_icon);
        mViewHolder.riv_img_resTitle.setText(resList.get(position).getResName());
        // The star value is the score divided by 20 with float division: 100 gives 5.0, 80 gives
        // 4.0 and 50 gives 2.5.
        int rat = resList.get(position).getScoreCount();
        mViewHolder.riv_rb_ratting.setRating(rat/20.0F);
        // Concatenating with "" means a null description shows as the text "null" and is not
        // passed to setText as null.
        mViewHolder.riv_tv_resDescription.setText("" + resList.get(position).getResDescription());

        return convertView;
    }

    class ViewHolder{
        ImageView riv_img_icon;
        TextView riv_img_resTitle;

        RatingBar riv_rb_ratting;
        TextView riv_tv_resDescription;
    }
}
