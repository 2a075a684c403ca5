package com.iflytek.jiangxiyun.utilities.superEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;

import java.util.List;

/**
 * 表情面板一页的适配器：每页24个表情；每个格子的tag是要插入编辑框的表情代码 "[名称]"
 */
public class ExpressionAdapter extends BaseAdapter {

    public static final int PAGE_SIZE = 24;

    private Context context;
    private List<String> names;
    private int start;
    private int count;

    public ExpressionAdapter(Context context, List<String> names, int page) {
        this.context = context;
        this.names = names;
        this.start = page * PAGE_SIZE;
        this.count = Math.max(0, Math.min(PAGE_SIZE, names.size() - start));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return names.get(start + position);
    }

    @Override
    public long getItemId(int position) {
        return start + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expression_item, parent, false);
        }
        String name = names.get(start + position);
        ((TextView) convertView.findViewById(R.id.expression_name)).setText(name);
        convertView.setTag("[" + name + "]");
        return convertView;
    }
}
