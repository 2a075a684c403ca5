/*
 * Renders one column of filter choices, one text row per ResFilterModel. The entry whose selected
 * flag is set is highlighted in two ways: the view's selected state is set for any state-based
 * background, and its text color switches between two color resources. The selection itself lives
 * in the models, so the caller changes the flags and refreshes to move the highlight.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.ResFilterModel;

import java.util.List;

/**
 * 资源筛选框的一列条件(学段/学科/年级/教材), 选中的一项高亮
 */
public class FilterConditionAdapter extends BaseAdapter {

    private Context context;
    private List<ResFilterModel> filterList;
    private LayoutInflater layoutInflater;

    public FilterConditionAdapter(Context context, List<ResFilterModel> filterList) {
        this.context = context;
        this.filterList = filterList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is not checked for null and must be supplied before the adapter is used.
        return filterList.size();
    }

    @Override
    public ResFilterModel getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused. The selected state and the color are both set on every bind, so a
            // reused row cannot keep an old highlight.
            convertView = layoutInflater.inflate(R.layout.filter_condition_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.fci_tv_name);
        ResFilterModel model = filterList.get(position);
        name.setText(model.getFilterName());
        // The selected state lets a state-list background or text color in the row layout respond
        // to the chosen item.
        name.setSelected(model.isSelected());
        // The color is chosen from two resources per row. Resolving it here makes the highlight
        // follow the model even when no state list is defined.
        name.setTextColor(context.getResources().getColor(
                model.isSelected() ? R.color.filter_selected : R.color.filter_normal));
        return convertView;
    }
}
