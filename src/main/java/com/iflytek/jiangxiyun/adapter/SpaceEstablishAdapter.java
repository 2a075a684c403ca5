/*
 * Lists per-city space building figures, one row each with the city name, a build rate and an
 * active rate. A ViewHolder in the row tag caches the three text views for reused rows. Both rates
 * are shown as a fixed label followed by the model value and a percent sign.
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
 * 空间建设列表：一行一个地市的建设率和活跃率
 */
public class SpaceEstablishAdapter extends BaseAdapter {

	private List<RegulationModel> models;
	private LayoutInflater inflater;

	public SpaceEstablishAdapter(Context context, List<RegulationModel> models) {
		this.models = models;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is not checked for null, so it must be set before binding.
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
		// Rows are inflated once and then reused through the holder. All three fields are
		// rewritten on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.space_establish_item, null);
			holder = new ViewHolder();
			holder.tvCity = (TextView) convertView.findViewById(R.id.sei_tv_city);
			holder.tvEstablishRate = (TextView) convertView.findViewById(R.id.sei_tv_establishRate);
			holder.tvActiveRate = (TextView) convertView.findViewById(R.id.sei_tv_activeRate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RegulationModel model = models.get(position);
		holder.tvCity.setText(model.getCityName());
		// The value is joined as it is, with no rounding: a rate of 85 shows as the label, a
		// space, then "85%", and 72.5 shows as "72.5%".
		holder.tvEstablishRate.setText("建设率 " + model.getEstablishRate() + "%");
		holder.tvActiveRate.setText("活跃率 " + model.getActiveRate() + "%");
		return convertView;
	}

	/**
	 * Caches the city and the two rate views of one row.
	 */
	class ViewHolder {
		TextView tvCity;
		TextView tvEstablishRate;
		TextView tvActiveRate;
	}
}
