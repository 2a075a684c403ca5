/*
 * Shows a user's personal page. onCreate binds the views, makes this activity the click listener
 * for the back text and every count and section row, then reads uid, uName and avatar_middle from
 * the launching Intent to fill in the name and the circular avatar. It then shows a cancellable
 * loading dialog and asks the server for the user's info by uid; a successful response fills the
 * resource, follower and credit counts. Row clicks start other activities, and most of them pass
 * along the uid read at startup.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.UserSpaceInfo;
import com.iflytek.jiangxiyun.views.UserFollowActivity;
import com.iflytek.jiangxiyun.views.setting.InfoActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class PersonalPageActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PersonalPageActivity.class
			.getSimpleName();
	private TextView txtBack;
	private ImageView headerImage;
	private TextView userName;
	private RelativeLayout resCountLayout;// 资源数量
	private TextView resCountTxt; // 资源
	private RelativeLayout fansCountLayout;// 关注人数数量
	private TextView fansCountTxt;// 个人粉丝
	private RelativeLayout jifenCountLayout;// 成长积分
	private TextView jifenCountTxt;// 积分
	private String uid, uName;
	private String avatar_middle;
	private RelativeLayout articleLayout;// 个人文章
	private RelativeLayout resLayout;// 个人资源
	private RelativeLayout infoLayout;// 个人信息
	private RelativeLayout photoLayout;// 个人相册
	private RelativeLayout feedLayout;// 个人动态

	private AsyncHttpClient client;
	private EduApplication app;
	private DialogUtil netDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_page);
		// Views must be bound first, because setWidgetListener and initData both dereference the
		// fields that initView assigns.
		initView();
		setWidgetListener();
		initData();
	}

	private void initData() {
		// Nothing checks these extras for null; the same uid is reused for the request and for the
		// screens opened from this page.
		uid = getIntent().getStringExtra("uid");
		uName = getIntent().getStringExtra("uName");
		avatar_middle = getIntent().getStringExtra("avatar_middle");
		userName.setText(uName);
		app = (EduApplication) getApplicationContext();
		ImageLoader.getInstance().displayImage(avatar_middle, headerImage,
				app.getOptionsForCircleAvatar());
		// client must be assigned before the dialog is shown, since both the dialog's cancel
		// callback and getUserSpaceInfo use it.
		client = app.getClient();
		netDialog = new DialogUtil();
		netDialog.showLoadingDialog(this, "加载中...", new OnCancelRequest() {

			@Override
			public void cancelRequest() {
				// Cancelling the dialog cancels all requests on the client obtained from the
				// application, interrupting any that are in progress.
				client.cancelAllRequests(true);
			}
		});
		getUserSpaceInfo();
	}

	/**
	 * The request runs asynchronously; its two callbacks are the only places the loading dialog is
	 * dismissed, on success and on failure alike.
	 */
	private void getUserSpaceInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		client.get(this, "http://edu-cloud.example/EduSNS/getUserInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// The dialog is dismissed before any check, so it cannot stay up when the
						// body is empty or cannot be parsed.
						netDialog.cancleLoadingDialog();
						String json = new String(response);
						// An empty body and a null parse result end in the same failure toast and
						// leave the counts as they were.
						if (TextUtils.isEmpty(json)) {
							Toast.makeText(PersonalPageActivity.this, "获取失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						UserSpaceInfo spaceInfo = JsonUtil.getUserSpaceinfo(json);
						if (spaceInfo == null) {
							Toast.makeText(PersonalPageActivity.this, "获取失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						resCountTxt.setText(spaceInfo.getUpload_yunpan_count());
						fansCountTxt.setText(spaceInfo.getFollower_count());
						jifenCountTxt.setText(spaceInfo.getUserCredit());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A transport or HTTP failure shows the same toast as a bad body, so the
						// user cannot tell the cases apart.
						netDialog.cancleLoadingDialog();
						Toast.makeText(PersonalPageActivity.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Every registered view routes to onClick below, which dispatches on the view id.
	 */
	private void setWidgetListener() {
		txtBack.setOnClickListener(this);
		resCountLayout.setOnClickListener(this);
		fansCountLayout.setOnClickListener(this);
		jifenCountLayout.setOnClickListener(this);
		articleLayout.setOnClickListener(this);
		resLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		feedLayout.setOnClickListener(this);
	}

	private void initView() {
		txtBack = (TextView) findViewById(R.id.txt_back);
		headerImage = (ImageView) findViewById(R.id.head_image);
		userName = (TextView) findViewById(R.id.user_name);
		resCountLayout = (RelativeLayout) findViewById(R.id.rlayout_res_count);
		fansCountLayout = (RelativeLayout) findViewById(R.id.rlayout_fans_count);
		jifenCountLayout = (RelativeLayout) findViewById(R.id.rlayout_jifen_count);
		articleLayout = (RelativeLayout) findViewById(R.id.my_article);
		resLayout = (RelativeLayout) findViewById(R.id.my_res);
		infoLayout = (RelativeLayout) findViewById(R.id.my_info);
		photoLayout = (RelativeLayout) findViewById(R.id.my_photo);
		feedLayout = (RelativeLayout) findViewById(R.id.my_feed);
		resCountTxt = (TextView) findViewById(R.id.txt_res_count);
		fansCountTxt = (TextView) findViewById(R.id.txt_fans_count);
		jifenCountTxt = (TextView) findViewById(R.id.txt_jifen_count);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		// The resource count and the resource row fall through to the same screen.
		case R.id.rlayout_res_count:
		case R.id.my_res:
			Intent intent = new Intent(this, ResourceActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
			break;
		// The uid goes in through a Bundle while type is added directly; both end up among the
		// same Intent extras.
		case R.id.rlayout_fans_count:
			Intent intent1 = new Intent(this, UserFollowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			intent1.putExtras(bundle);
			intent1.putExtra("type", "follower");
			startActivity(intent1);
			break;
		// The article screen also receives the user's name, not just the uid.
		case R.id.my_article:
			Intent intent2 = new Intent(this, ArticleActivity.class);
			intent2.putExtra("uid", uid);
			intent2.putExtra("uName", uName);
			startActivity(intent2);
			break;
		// Only an empty Bundle is attached, so no uid or name reaches InfoActivity from here.
		case R.id.my_info:
			Intent intent3 = new Intent(this, InfoActivity.class);
			Bundle content = new Bundle();
			intent3.putExtras(content);
			startActivity(intent3);
			break;
		case R.id.my_feed:
			Intent intent5 = new Intent(this, FeedActivity.class);
			intent5.putExtra("uid", uid);
			intent5.putExtra("type", "person");
			startActivity(intent5);
			break;
		case R.id.my_photo:
			Intent intent4 = new Intent(this, PhotoActivity.class);
			intent4.putExtra("uid", uid);
			startActivity(intent4);
			break;
		// The credit row is registered as a listener but has no case, so its clicks land here and
		// do nothing.
		default:
			break;
		}

	}
}
