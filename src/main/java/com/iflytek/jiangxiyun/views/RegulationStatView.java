/*
 * A menu screen that opens four statistics screens from its text items and closes on the back
 * item. initView binds every item to the shared onClick, which switches on the view id and builds
 * an Intent for ResourceContributionView, ResourceUsageView, SpaceEstablishView or
 * FacilityUsageView. The activity registers with the default EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.events.RegulationEvents;
import com.iflytek.jiangxiyun.events.ResourceEvents;

import de.greenrobot.event.EventBus;

/**
 * 主管部门账号登陆统计页面
 */
public class RegulationStatView extends BaseActivity implements View.OnClickListener {

	private TextView rsv_tv_back;
	private TextView rsv_tv_zygxtj;
	private TextView rsv_tv_zysytj;
	private TextView rsv_tv_kjkstj;
	private TextView rsv_tv_sbsytj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// setContentView must run before initView, because findViewById there looks up the items
		// in this layout.
		setContentView(R.layout.regulation_stat_view);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back only finishes this screen; no result is set for the caller.
		case R.id.rsv_tv_back:
			finish();
			break;
		case R.id.rsv_tv_zygxtj:
			Intent intent2resourse = new Intent(this,ResourceContributionView.class);
			startActivity(intent2resourse);
			break;
		case R.id.rsv_tv_zysytj:
			Intent intent2ResourceUsage = new Intent(this,ResourceUsageView.class);
			// The usage screen and the facility screen both get the extra "type" with the same
			// value, "resourceUsage"; the other two screens get no extras.
			intent2ResourceUsage.putExtra("type", "resourceUsage");
			startActivity(intent2ResourceUsage);
			break;
		case R.id.rsv_tv_kjkstj:
			Intent intent2SpaceEstablish = new Intent(this,SpaceEstablishView.class);
			startActivity(intent2SpaceEstablish);
			break;
		case R.id.rsv_tv_sbsytj:
			Intent intent2FacilityUsage = new Intent(this,FacilityUsageView.class);
			intent2FacilityUsage.putExtra("type", "resourceUsage");
			startActivity(intent2FacilityUsage);
			break;
		}
	}

	private void initView() {
		rsv_tv_back = (TextView) findViewById(R.id.rsv_tv_back);
		rsv_tv_back.setOnClickListener(this);
		rsv_tv_zygxtj = (TextView) findViewById(R.id.rsv_tv_zygxtj);
		rsv_tv_zygxtj.setOnClickListener(this);
		rsv_tv_zysytj = (TextView) findViewById(R.id.rsv_tv_zysytj);
		rsv_tv_zysytj.setOnClickListener(this);
		rsv_tv_kjkstj = (TextView) findViewById(R.id.rsv_tv_kjkstj);
		rsv_tv_kjkstj.setOnClickListener(this);
		rsv_tv_sbsytj = (TextView) findViewById(R.id.rsv_tv_sbsytj);
		rsv_tv_sbsytj.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventAsync(RegulationEvents event) {
		switch (event.getType()) {
		}
	}

	public void onEventMainThread(ResourceEvents event) {
		switch (event.getType()) {
		}
	}
}
