/*
 * Shows the logged-in user's profile (avatar, name, school, subject and grade, studio, position,
 * title, résumé) and routes taps on the editable rows to their editor screens. All values come
 * from the UserInfo in GlobalInfoCache and are re-applied in onResume, so edits made in the child
 * screens appear when the user returns. Rows the user's role does not use are hidden there as
 * well. Studio, position and title share one editor, StdioActivity, told apart by the from extra.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.AlbumView;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layoutHead;
	private RelativeLayout layoutStdio;
	private RelativeLayout layoutResume;
	private RelativeLayout layoutSex;
	private RelativeLayout layoutSubject;
	private RelativeLayout layoutPosition;
	private RelativeLayout layoutTitle;

	/**
	 * Found in init but given no click listener, so the name row is display-only.
	 */
	private RelativeLayout layoutName;

	private ImageView imgHead;
	private TextView tvName;
	private TextView tvSex;
	private TextView tvSchool;
	private TextView tvSubject;
	private TextView tvPosition;
	private TextView tvTitle;
	private TextView tvStdio;
	private TextView tvResume;

	private EduApplication app;
	private UserInfo userInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_layout);

		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		init();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds every row and its value view. Seven rows route their clicks to this activity's
	 * onClick.
	 */
	private void init() {
		layoutHead = (RelativeLayout) findViewById(R.id.layout_info_head);
		imgHead = (ImageView) findViewById(R.id.info_head);
		layoutName = (RelativeLayout) findViewById(R.id.layout_info_name);
		tvName = (TextView) findViewById(R.id.info_name);
		layoutPosition = (RelativeLayout) findViewById(R.id.layout_info_position);
		tvPosition = (TextView) findViewById(R.id.info_position);
		layoutResume = (RelativeLayout) findViewById(R.id.layout_info_resume);
		tvResume = (TextView) findViewById(R.id.info_resume);
		layoutSex = (RelativeLayout) findViewById(R.id.layout_info_sex);
		tvSex = (TextView) findViewById(R.id.info_sex);
		layoutStdio = (RelativeLayout) findViewById(R.id.layout_info_stdio);
		tvStdio = (TextView) findViewById(R.id.info_stdio);
		layoutSubject = (RelativeLayout) findViewById(R.id.layout_info_subject);
		tvSubject = (TextView) findViewById(R.id.info_subject);
		layoutTitle = (RelativeLayout) findViewById(R.id.layout_info_title);
		tvTitle = (TextView) findViewById(R.id.info_title);
		tvSchool = (TextView) findViewById(R.id.info_school);

		layoutHead.setOnClickListener(this);
		layoutStdio.setOnClickListener(this);
		layoutSex.setOnClickListener(this);
		layoutSubject.setOnClickListener(this);
		layoutPosition.setOnClickListener(this);
		layoutResume.setOnClickListener(this);
		layoutTitle.setOnClickListener(this);
	}

	/**
	 * Runs each time the screen returns to the front, so it re-reads every field rather than
	 * relying on values set in onCreate.
	 */
	protected void onResume() {
		super.onResume();

		// The avatar is cached in memory and on disk and drawn through CircleBitmapDisplayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.getInstance().displayImage(userInfo.getAvatar_middle(),
				imgHead, options);

		tvName.setText(userInfo.getUname());
		// School and location are shown on two lines of the same view.
		tvSchool.setText(userInfo.getSchool() + "\n" + userInfo.getLocation());
		tvTitle.setText(userInfo.getUser_title());
		// A literal "null" string means no studio name, and the view then keeps whatever text it
		// already had. The résumé below follows the same rule.
		if (!userInfo.getSpace_name().equals("null")) {
			tvStdio.setText(userInfo.getSpace_name());
		}
		// Sex is coded as "1" for 男. Any other value shows 女.
		if (userInfo.getSex().equals("1")) {
			tvSex.setText("男");
		} else {
			tvSex.setText("女");
		}
		tvSubject.setText(userInfo.getSubject() + "-" + userInfo.getGrade());
		tvPosition.setText(userInfo.getUser_position());
		if (!userInfo.getIntro().equals("null")) {
			tvResume.setText(userInfo.getIntro());
		}

		// Roles are matched by exact string. The checks only hide rows and never show them again.
		if (userInfo.getRole().equals("学生")) {
			layoutStdio.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.GONE);
			layoutPosition.setVisibility(View.GONE);
			layoutSubject.setVisibility(View.GONE);
		}
		if (userInfo.getRole().equals("教研员")) {
			((TextView) findViewById(R.id.school)).setText("所属单位");
			layoutSubject.setVisibility(View.GONE);
		}
		if (userInfo.getRole().equals("教育管理者用户")) {
			((TextView) findViewById(R.id.school)).setText("所属单位");
			layoutSubject.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Rows not hidden by role each open their own editor. The avatar row opens AlbumView with
		// from 2 and maxnum 1.
		switch (v.getId()) {
		case R.id.layout_info_head:
			Intent intentHead = new Intent(this, AlbumView.class);
			intentHead.putExtra("from", 2);
			intentHead.putExtra("maxnum", 1);
			startActivity(intentHead);
			break;
		case R.id.layout_info_sex:
			Intent intentSex = new Intent(this, SexActivity.class);
			startActivity(intentSex);
			break;
		case R.id.layout_info_stdio:
			Intent intentStdio = new Intent(this, StdioActivity.class);
			// StdioActivity edits three fields, picked by from: 1 for studio, 2 for position, 3
			// for title. Each is seeded with the text currently shown.
			intentStdio.putExtra("string", tvStdio.getText().toString());
			intentStdio.putExtra("from", 1);
			startActivity(intentStdio);
			break;
		case R.id.layout_info_subject:
			Intent intentSubject = new Intent(this, SubjectActivity.class);
			startActivity(intentSubject);
			break;
		case R.id.layout_info_position:
			Intent intentPosition = new Intent(this, StdioActivity.class);
			intentPosition.putExtra("string", tvPosition.getText().toString());
			intentPosition.putExtra("from", 2);
			startActivity(intentPosition);
			break;
		case R.id.layout_info_title:
			Intent intentTitle = new Intent(this, StdioActivity.class);
			intentTitle.putExtra("string", tvTitle.getText().toString());
			intentTitle.putExtra("from", 3);
			startActivity(intentTitle);
			break;
		case R.id.layout_info_resume:
			Intent intentResume = new Intent(this, ResumeActivity.class);
			// The résumé editor is seeded with the text currently shown, under the key "resume".
			intentResume.putExtra("resume", tvResume.getText().toString());
			startActivity(intentResume);
			break;
		}
	}

}
