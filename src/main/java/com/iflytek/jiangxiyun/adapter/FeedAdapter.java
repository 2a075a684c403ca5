/*
 * Lists personal feed entries, one row each with the publisher's name, the publish time and the
 * content. A ViewHolder stored in the row's tag caches the three text views, so findViewById runs
 * only when a row is first inflated. Reused rows are rebound from the FeedInfo at the requested
 * position. The content is parsed as HTML before display.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.FeedInfo;

import java.util.List;

/**
 * 个人动态列表: 发布人, 时间和内容
 */
public class FeedAdapter extends BaseAdapter {

    private Context context;
    private List<FeedInfo> feedList;

    public FeedAdapter(Context context, List<FeedInfo> feedList) {
        this.context = context;
        this.feedList = feedList;
    }

    @Override
    public int getCount() {
        // The list is read as given and is not checked for null, so it must be set before the
        // adapter is attached.
        return feedList.size();
    }

    @Override
    public FeedInfo getItem(int position) {
        return feedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets its holder built and stored in the tag. A recycled row gets its holder
        // back from the tag, so both paths leave holder pointing at this row's views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feed_item_view, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.feed_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.feed_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.feed_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FeedInfo feedInfo = feedList.get(position);
        holder.name.setText(feedInfo.getUname());
        // The publish time is shown as the string it arrives in; no formatting is applied here.
        holder.time.setText(feedInfo.getPublish_time());
        // Html.fromHtml turns markup in the feed text into styled text, so tags show as formatting
        // rather than literal characters.
        holder.content.setText(Html.fromHtml(feedInfo.getFeed_content()));
        return convertView;
    }

    /**
     * Caches the row's text views so that rebinding does not search the view tree again.
     */
    static class ViewHolder {
        TextView name;
        TextView time;
        TextView content;
    }
}
