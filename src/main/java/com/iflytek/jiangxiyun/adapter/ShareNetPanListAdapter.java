/*
 * Lists the network disks the user can choose from. Position 0 is a fixed entry for the user's own
 * disk, and every later position maps to resList at position minus one. The count and both getItem
 * and getView follow this one-place shift, so code that reads a clicked position must apply the
 * same rule.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.ShareNetPanMode;

import java.util.List;

/**
 * 网盘选择列表: 第一行是我的网盘, 其后是共享给我的网盘
 */
public class ShareNetPanListAdapter extends BaseAdapter {
    private Context context;
    private List<ShareNetPanMode> resList;
    private LayoutInflater layoutInflater;

    public ShareNetPanListAdapter(Context context, List<ShareNetPanMode> resList) {
        this.context = context;
        this.resList = resList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row for the fixed personal entry. An empty list still shows one row.
        return resList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The fixed row has no model, so getItem returns null for it. Position 3, for example,
        // returns resList element 2.
        return position == 0 ? null : resList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.share_net_pan_item_view, null);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_net_pan_name);
        // Row 0 takes its title from a string resource. Other rows show the shared disk's name
        // from the shifted index.
        if (position == 0) {
            txtName.setText(R.string.net_pan_person_title);
        } else {
            txtName.setText(resList.get(position - 1).getPanName());
        }
        return convertView;
    }
}
