/*
 * Renders the short comment list under each post as one text line per comment. The commenter's
 * name is shown in a fixed blue, then a full-width colon, then the comment text. The whole line is
 * built as an HTML string and passed through Html.fromHtml, so markup inside the name or content
 * is rendered as well.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.jiangxiyun.R;

import java.util.List;

/**
 * 动态列表中每条动态下方的评论列表："名字：内容"
 */
public class DynamicCommentAdapter extends BaseAdapter {
    private Context context;
    private List<DynamicCommentModel> list;

    public DynamicCommentAdapter(Context context, List<DynamicCommentModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before the comments are
        // loaded.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused once inflated. Every field is rebound below, so nothing from an earlier
        // comment is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_comment_item, parent, false);
        }
        // For example, name "A" and content "hello" give "<font color=#3f7fbf>A</font>：hello",
        // which shows "A" in blue followed by "：hello".
        DynamicCommentModel model = list.get(position);
        ((TextView) convertView.findViewById(R.id.dynamic_comment_item_text)).setText(Html.fromHtml(
                "<font color=#3f7fbf>" + model.getUname() + "</font>：" + model.getContent()));
        return convertView;
    }
}
