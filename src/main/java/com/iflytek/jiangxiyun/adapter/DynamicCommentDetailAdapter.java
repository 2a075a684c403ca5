/*
 * Binds full comment rows for a detail screen. Each row has the name, the comment text, a time
 * formatted as year-month-day hour:minute, and a round avatar fetched through the shared image
 * loader. The options for that avatar come from the application object obtained in the
 * constructor. Rows are inflated once, then reused and fully rebound on each getView call.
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
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 详情界面（动态、文章、照片）的评论列表：头像、名字、时间、内容
 */
public class DynamicCommentDetailAdapter extends BaseAdapter {
    private Context context;
    private List<DynamicCommentModel> list;
    private EduApplication app;
    private AsyncHttpClient client;

    public DynamicCommentDetailAdapter(Context context, List<DynamicCommentModel> list, AsyncHttpClient client) {
        this.context = context;
        this.list = list;
        this.client = client;
        app = (EduApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing, so the list can be shown before any
        // comments arrive.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_comment_detail_item, parent, false);
        }
        // The seconds value is multiplied by 1000L to get the milliseconds that Date expects. The
        // long literal makes the product long even if ctime is an int. For example, ctime 60 gives
        // 60000 ms, which prints as 1970-01-01 08:01 on a device set to UTC+8. Locale.CHINA
        // changes only the symbols, not the time zone.
        DynamicCommentModel model = list.get(position);
        ((TextView) convertView.findViewById(R.id.comment_detail_name)).setText(model.getUname());
        ((TextView) convertView.findViewById(R.id.comment_detail_content)).setText(model.getContent());
        // 接口给的评论时间是秒
        ((TextView) convertView.findViewById(R.id.comment_detail_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(model.getCtime() * 1000L)));
        // The avatar uses the circle options, so a missing or failed URL falls back to the default
        // avatar drawable.
        ImageLoader.getInstance().displayImage(model.getAvatar_middle(),
                (ImageView) convertView.findViewById(R.id.comment_detail_head), app.getOptionsForCircleAvatar());
        return convertView;
    }
}
