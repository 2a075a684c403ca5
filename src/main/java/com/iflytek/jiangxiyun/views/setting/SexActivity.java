/*
 * Lets the user switch between two sex options and saves the choice to the profile service. init
 * reads the cached UserInfo to mark the current option, then wires each row. A click on a row
 * updates the marks, calls ModifySex with 1 or 2 and shows a cancellable loading dialog. ModifySex
 * handles the response in its own callback without EventBus. On success it writes the new value
 * into the cache and finishes; otherwise it closes the dialog and shows an error toast.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SexActivity extends BaseActivity {
	
	private TextView tvMale, tvFemale;
	private ImageView imgMale, imgFemale;
	private RelativeLayout layoutMale, layoutFemale;
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	private DialogUtil netDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_layout);
		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		netDialog = new DialogUtil();
		
		init();
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void init() {
		tvMale = (TextView) findViewById(R.id.sex_tv_male);
		tvFemale = (TextView) findViewById(R.id.sex_tv_female);
		imgMale = (ImageView) findViewById(R.id.set_img_male);
		imgFemale = (ImageView) findViewById(R.id.sex_img_female);
		layoutMale = (RelativeLayout) findViewById(R.id.sex_male);
		layoutFemale = (RelativeLayout) findViewById(R.id.sex_female);
		// Only the exact string "1" selects the first option; any other value, including "2",
		// marks the second. A selection is shown by a disabled TextView together with a visible
		// ImageView.
		if(userInfo.getSex().equals("1")) {
			tvMale.setEnabled(false);
			imgMale.setVisibility(View.VISIBLE);
			tvFemale.setEnabled(true);
			imgFemale.setVisibility(View.GONE);
		} else {
			tvMale.setEnabled(true);
			imgMale.setVisibility(View.GONE);
			tvFemale.setEnabled(false);
			imgFemale.setVisibility(View.VISIBLE);
		}
		layoutMale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The display changes before the server answers. A failed save closes the dialog
				// and shows a toast but leaves the display as clicked.
				tvMale.setEnabled(false);
				imgMale.setVisibility(View.VISIBLE);
				tvFemale.setEnabled(true);
				imgFemale.setVisibility(View.GONE);
				ModifySex(1);
				netDialog.showLoadingDialog(SexActivity.this, new OnCancelRequest() {
					
					@Override
					public void cancelRequest() {
						// Cancels every pending request on the application's client, not only this
						// save.
						client.cancelAllRequests(true);
						
					}
				});
			}
		});
		
		layoutFemale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				tvMale.setEnabled(true);
				imgMale.setVisibility(View.GONE);
				tvFemale.setEnabled(false);
				imgFemale.setVisibility(View.VISIBLE);
				ModifySex(2);
				netDialog.showLoadingDialog(SexActivity.this, new OnCancelRequest() {
					
					@Override
					public void cancelRequest() {
						client.cancelAllRequests(true);
						
					}
				});
			}
		});
	}
	
	private void ModifySex(final int sex) {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		// sex is final so the response callback can write it back. For example, a successful save
		// of 2 stores "2", which the check in init then shows as the second option.
		params.put("sex", sex);
		client.get("http://www.edu-portal.example/EduSNS/doSaveProfile", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						// strip the UTF-8 byte order mark
						if(json.startsWith("\ufeff"))
							json = json.substring(1);
						try {
							JSONObject jsonObj = new JSONObject(json);
							// A missing or non-boolean status throws and is handled in the catch
							// exactly like a rejected save.
							boolean status = jsonObj.getBoolean("status");
							if(status) {
								userInfo.setSex(String.valueOf(sex));
								finish();
							} else {
								netDialog.cancleLoadingDialog();
								new ToastUtil().showErrorToast(SexActivity.this, "修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							netDialog.cancleLoadingDialog();
							new ToastUtil().showErrorToast(SexActivity.this, "修改失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  Throwable error) {
						netDialog.cancleLoadingDialog();
						new ToastUtil().showErrorToast(SexActivity.this, "修改失败");
					}
				});
	}
}
