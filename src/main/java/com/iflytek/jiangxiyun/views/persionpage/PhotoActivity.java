/*
 * Shows a user's photos in a grid. onCreate binds the back text and the grid and registers
 * listeners. initData then reads the uid extra, attaches an adapter backed by photoList, and
 * requests the photos behind a cancellable loading dialog. The response callbacks refill
 * photoList, notify the adapter and toggle a no-data label. Tapping a cell opens
 * ImagePreviewActivity with every photo's save path, the full list, the tapped cell's screen
 * position and size, and the grid's layout metrics.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.PhotoAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.PhotoInfo;
import com.iflytek.jiangxiyun.utilities.PhotoJsonUtil;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private String uid;
	private AsyncHttpClient client;
	private EduApplication app;
	private DialogUtil netDialog;
	private static final String TAG = PhotoActivity.class.getSimpleName();
	private ArrayList<PhotoInfo> photoList;
	private PhotoAdapter mPhotoAdapter;
	/**
	 * With page at 1 and limit 9999, one request asks for up to 9999 photos in a single page;
	 * nothing here advances page.
	 */
	private int limit = 9999;
	private int page = 1;
	private GridView photoGrid;
	private TextView txtBack;
	/**
	 * Time of the last accepted grid tap; starting at 0 lets the first tap always pass the 800 ms
	 * check.
	 */
	private long mlastClickTime = 0L;
	private TextView txtNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initView();
		setWidgetListener();
		initData();
	}

	private void initData() {
		netDialog = new DialogUtil();
		uid = getIntent().getStringExtra("uid");
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		// The list is created once and handed to the adapter; the callbacks change it in place and
		// then notify the adapter.
		photoList = new ArrayList<PhotoInfo>();
		// Looked up here rather than in initView, but still before the request is sent, so the
		// success callback can use it.
		txtNoData = (TextView) findViewById(R.id.txt_no_data);
		mPhotoAdapter = new PhotoAdapter(this, photoList);
		photoGrid.setAdapter(mPhotoAdapter);
		netDialog.showLoadingDialog(this, "正在加载，请稍候", new OnCancelRequest() {

			@Override
			public void cancelRequest() {
				client.cancelAllRequests(true);
			}
		});
		getPhotoByUid(page);
	}

	/**
	 * The parameter shadows the field and is final so the anonymous handler can read it; page 1
	 * means a fresh load that replaces the list.
	 */
	private void getPhotoByUid(final int page) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		params.put("limit", limit);
		client.get(this, "http://edu-cloud.example/EduSNS/getUserPhotos", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						netDialog.cancleLoadingDialog();
						// Clearing only on page 1 lets any later page append to what is already
						// shown.
						if (page == 1) {
							photoList.clear();
						}
						String json = new String(response);
						List<PhotoInfo> photos = PhotoJsonUtil
								.getPhotoList(json);
						// A null parse result only shows a toast and leaves the no-data label
						// untouched.
						if (photos == null) {
							new ToastUtil().showErrorToast(PhotoActivity.this,
									"获取照片失败！");
						} else {
							photoList.addAll(photos);
							// The check runs on the accumulated list, so the label appears only
							// when nothing at all has been loaded.
							if (photoList.size() == 0) {
								txtNoData.setVisibility(View.VISIBLE);
							} else {
								txtNoData.setVisibility(View.GONE);
							}
							mPhotoAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						netDialog.cancleLoadingDialog();
						// On failure the first page is cleared and the adapter notified, so the
						// grid empties instead of showing earlier photos.
						if (page == 1) {
							photoList.clear();
						}
						new ToastUtil().showErrorToast(PhotoActivity.this,
								"获取照片失败！");
						mPhotoAdapter.notifyDataSetChanged();
					}
				});

	}

	private void setWidgetListener() {
		txtBack.setOnClickListener(this);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Example: an accepted tap at 1000 ms sets mlastClickTime to 1000; a tap at 1500
				// (gap 500) is ignored, and one at 1900 (gap 900) is accepted, since only accepted
				// taps move the mark.
				long curClickTime = System.currentTimeMillis();
				// ignore repeated clicks within 800 ms
				if ((curClickTime - mlastClickTime) >= 800) {
					mlastClickTime = curClickTime;
					Intent intent = new Intent(PhotoActivity.this,
							ImagePreviewActivity.class);
					// getLocationOnScreen below fills this with the tapped cell's x and y in
					// screen pixels.
					int[] location = new int[2];
					intent.putExtra("position", position);
					view.getLocationOnScreen(location);
					// Paths follow photoList order, so position indexes the same photo in this
					// list.
					ArrayList<String> imgs = new ArrayList<String>();
					for (PhotoInfo photoInfo : photoList) {
						imgs.add(photoInfo.getSavepath());
					}
					intent.putExtra("images", imgs);
					intent.putExtra("numColumns",
							photoGrid.getNumColumns());
					intent.putExtra("verticalSpacing",
							photoGrid.getVerticalSpacing());
					intent.putExtra("horizontalSpacing",
							photoGrid.getHorizontalSpacing());
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", view.getWidth());
					intent.putExtra("height", view.getHeight());
					intent.putExtra("PhotoInfos", photoList);
					intent.putExtra("uid", uid);
					startActivity(intent);
					// Zero animation ids turn off the default window transition for this start.
					overridePendingTransition(0, 0);
				}
			}
		});
	}

	private void initView() {
		txtBack = (TextView) findViewById(R.id.txt_back);
		photoGrid = (GridView) findViewById(R.id.grid_photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		default:
			break;
		}
	}
}
