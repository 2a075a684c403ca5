/*
 * Binds resource comments to rows that show a round avatar, login name, comment time and comment
 * text. A ViewHolder kept in the row tag caches the four views on first inflation, and reused rows
 * are rebound from the ResCommentModel at the given position. The avatar is loaded through the
 * shared image loader with the circle-avatar options taken from the application object, so missing
 * or failed images show the default avatar.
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
import com.iflytek.jiangxiyun.models.ResCommentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 资源详情页的评论列表: 头像、昵称、时间、内容
 */
public class ResourceCommentAdapter extends BaseAdapter {

    /**
     * Read without a null check, so a list must be passed even when there are no comments.
     */
    private List<ResCommentModel> commentList;
    private LayoutInflater layoutInflater;
    /**
     * Kept only to reach the shared avatar display options. The cast needs the app's Application
     * class to be EduApplication.
     */
    private EduApplication app;

    public ResourceCommentAdapter(Context context, List<ResCommentModel> commentList) {
        this.commentList = commentList;
        this.layoutInflater = LayoutInflater.from(context);
        app = (EduApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public ResCommentModel getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row builds its holder and stores it in the tag. A reused row reads it back, and
        // both paths end with the same four views bound below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.resource_comment_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.rci_img_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.rci_tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.rci_tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.rci_tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResCommentModel model = commentList.get(position);
        // The loader replaces the image in the reused avatar view. The circle options show the
        // default avatar during loading and for empty or failed URLs.
        ImageLoader.getInstance().displayImage(model.getAvatar(), holder.avatar,
                app.getOptionsForCircleAvatar());
        holder.name.setText(model.getLoginName());
        // The comment time is displayed as the string the model holds, with no parsing or
        // formatting here.
        holder.time.setText(model.getCommentTime());
        holder.content.setText(model.getCommentContent());
        return convertView;
    }

    /**
     * Caches the avatar and the three text views for fast rebinding of reused rows.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
    }
}
