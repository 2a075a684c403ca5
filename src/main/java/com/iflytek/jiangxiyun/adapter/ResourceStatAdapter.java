/*
 * Lists statistics as rows of a name and a number, one row per RegulationModel. A ViewHolder in
 * the row tag caches both text views, so lookups happen only when a row is first inflated. Every
 * bind sets both fields again from the model at that position.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.RegulationModel;

import java.util.List;

/**
 * 统计列表：一行一个地市(或类别)及其数量
 */
public class ResourceStatAdapter extends BaseAdapter {

	private List<RegulationModel> models;
	private LayoutInflater inflater;

	public ResourceStatAdapter(Context context, List<RegulationModel> models) {
		this.models = models;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is read directly and must not be null.
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and gets a holder in its tag. A reused row gets its holder back,
		// so the text views below always belong to this row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.resource_stat_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.rsi_tv_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.rsi_tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RegulationModel model = models.get(position);
		holder.tvName.setText(model.getCityName());
		holder.tvNum.setText(model.getNum());
		return convertView;
	}

	/**
	 * Holds the name and count views of one row.
	 */
	class ViewHolder {
		TextView tvName;
		TextView tvNum;
	}
}
