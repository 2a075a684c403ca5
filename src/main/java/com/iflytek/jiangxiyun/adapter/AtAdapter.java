/*
 * Binds a list of AtModel entries to a list view, one row per entry with a name and a round
 * avatar. Each row is inflated once and then reused by the list. Every call to getView sets the
 * name again and asks the shared image loader to fetch the head image. The image uses the
 * circle-avatar options read from the application object.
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
import com.iflytek.jiangxiyun.models.AtModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @ 好友列表的适配器：头像 + 名字
 */
public class AtAdapter extends BaseAdapter {
    private Context context;
    private List<AtModel> list;
    private EduApplication app;

    public AtAdapter(Context context, List<AtModel> list) {
        this.context = context;
        this.list = list;
        // The cast only works when the app's Application class is EduApplication. The reference is
        // kept so that getView can reach the shared avatar display options.
        app = (EduApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return list.size();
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
        // A recycled row already holds the layout, so inflation happens only when the list has no
        // spare row to hand back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.at_item, parent, false);
        }
        AtModel model = list.get(position);
        ((TextView) convertView.findViewById(R.id.at_item_name)).setText(model.getName());
        // The loader fetches the image without blocking. Until the head image arrives, or if the
        // URL is empty or fails, the default avatar from the circle options is shown.
        ImageLoader.getInstance().displayImage(model.getHead(),
                (ImageView) convertView.findViewById(R.id.at_item_head), app.getOptionsForCircleAvatar());
        return convertView;
    }
}
