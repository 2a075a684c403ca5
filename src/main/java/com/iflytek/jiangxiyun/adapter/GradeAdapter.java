/*
 * Shows a list of strings with a check mark on the single row whose position equals the current
 * index. The index is given at construction and can be changed later. The mark is a separate view
 * that is shown on that row and hidden on every other row.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;

import java.util.List;

/**
 * 年级列表，当前选中的一项带勾；学科列表（SubjectAdapter）也用它
 */
public class GradeAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    /**
     * Position of the checked row. A value outside 0 to count minus 1, such as -1, leaves every
     * row unchecked.
     */
    private int current;

    public GradeAdapter(Context context, List<String> list, int current) {
        this.context = context;
        this.list = list;
        this.current = current;
    }

    /**
     * Stores the new index without redrawing. The caller has to call notifyDataSetChanged to move
     * the check mark.
     */
    public void setCurrent(int current) {
        this.current = current;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.me_choice_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.me_choice_text)).setText(list.get(position));
        // Visibility is set both ways on every bind, because a reused row may still show the mark
        // from its earlier position.
        convertView.findViewById(R.id.me_choice_check).setVisibility(position == current ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
