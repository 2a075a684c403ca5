/*
 * Shows the signed-in user's profile and app settings, and lets the user edit the nickname, the
 * avatar and several toggles. initView binds the views, reads the cached profile from
 * ContactHelper and, if none is stored, submits a LoadUserDetail task. Every background task
 * (load, set detail, logout, upload) reports back through one MyCallback, which updates the views
 * by message code. Nickname edits are saved on the IME done action or on focus loss, guarded by a
 * change flag and the last saved nick. The avatar flow runs the camera or gallery, then a crop
 * activity, then saves and uploads the bitmap. mImageFilePath is shared across these steps and
 * kept in saved state.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.activity.LoginActivity;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.customView.ImageCircleView;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.dialog.SetPhotoDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.taskLoader.task.Logout;
import com.iflytek.im.taskLoader.task.SetMyDetail;
import com.iflytek.im.taskLoader.task.UploadAvatar;
import com.iflytek.im.utils.ImageUtil;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener,
		NaviFragment {
	private static final String TAG = SettingFragment.class.getSimpleName();

	private static final int SETTING_LOADER_ID = 333;

	/**
	 * Values sent as the accept-ask field: 1 means friend requests are refused and 0 means they
	 * are accepted, which is the reverse of a boolean reading.
	 */
	private static final int NOT_ACCEPT_ASK = 1;
	private static final int IS_ACCEPT_ASK = 0;

	/**
	 * Local part of the logged-in account name, used as the key for the local lookup and passed to
	 * every task submitted here.
	 */
	private String mJid;

	private TextView myName;
	private ImageCircleView myPhoto;
	private EditText myNickName;
	private TextView mySex;
	private TextView myMail;
	private TextView myLoginName;
	private TextView myJob;
	private TextView myPhone;

	private ContactHelper mContactHelper; // 数据库操作

	private boolean isMessageFree; // 是否消息免打扰
	private boolean isAcceptAsk; // 是否接受好友请求
	private boolean isFileForbidInGPRS; // 是否禁止使用非wifi网络下载文件

	/**
	 * Shared by all submitted tasks and built in initView, so tasks submitted from this fragment
	 * rely on initView having run.
	 */
	private Handler.Callback mCallback;

	private RelativeLayout mCacheView; // 清除缓存
	private ImageView mIVAcceptAsk;
	private ImageView mIVMessageFree;
	private ImageView mIVFileForBidInGPRS;

	/**
	 * Profile read from the local database when the view is created; null when nothing is stored
	 * yet.
	 */
	private UserDetailVO myDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(
				R.layout.fragment_setting, null);
		initView(contentView);

		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending picture path after recreation, because onActivityResult still needs
		// it once the camera or crop activity returns.
		if (savedInstanceState != null) {
			mImageFilePath = savedInstanceState.getString("image_file_path");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_file_path", mImageFilePath);
	}

	/**
	 * 点击软键盘完成按钮时设置新的昵称
	 */
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false lets the editor still run its default done handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// 点击软键盘完成后收回键盘
				ViewUtils.hideKeyBoard(getActivity());

				setNickName();
			}
			return false;
		}
	};

	private boolean isNickNameChange = false; // 避免没有修改而失去焦点也保存
	private TextWatcher mNickNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This also fires when setView fills the field in code; setView then records the same
			// text as mOldNickName, so a later save sees no difference.
			isNickNameChange = true;
		}
	};

	private String mOldNickName;

	/**
	 * Submits a SetMyDetail task carrying only the nick, but only when the text changed since the
	 * last save. The comparison uses trimmed text, so changing "Tom" to "Tom " clears the flag
	 * without a request. The old value is updated right after submitting, so a second done action
	 * or focus loss with the same text sends nothing.
	 */
	public void setNickName() {
		final String newNickName = getNick();
		if (isNickNameChange) {
			if (newNickName.equals(mOldNickName)) {
				isNickNameChange = false;
			} else {
				UserDetailVO userDetail = new UserDetailVO();
				userDetail.setNick(newNickName);

				UnicExecutorPool.getInstance().submit(
						new SetMyDetail(getActivity(), mJid, userDetail,
								mCallback));

				mOldNickName = newNickName; // 可以不到接口返回成功就更新
				isNickNameChange = false;
			}
		}
	}

	/**
	 * Focus loss is the second save trigger besides the IME done action; both go through
	 * setNickName, so the change flag prevents double submits.
	 */
	private View.OnFocusChangeListener getOnFocusChangeListener() {
		return new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) { // 失去焦点
					setNickName();
				}
			}
		};
	}

	private String getNick() {
		return myNickName.getText().toString().trim();
	}
	
	/**
	 * mJid and mCallback must be set before setView and the task submission, because both use
	 * them.
	 */
	private void initView(View contentView) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		contentView.findViewById(R.id.setting_exit_btn)
				.setOnClickListener(this);

		// Keeps the part before the '@', so an account name "alice@host" gives "alice".
		mJid = MyXMPPStringUtils.parseLocalpart(UserConfig.getUserName());

		myName = (TextView) contentView.findViewById(R.id.my_name);
		myPhoto = (ImageCircleView) contentView.findViewById(R.id.my_photo);
		myPhoto.setOnClickListener(this);
		myNickName = (EditText) contentView.findViewById(R.id.my_nickname);
		myNickName.addTextChangedListener(mNickNameWatcher);
		myNickName.setOnFocusChangeListener(getOnFocusChangeListener());
		myNickName.setOnEditorActionListener(mOnEditorActionListener);

		mySex = (TextView) contentView.findViewById(R.id.my_sex);
		myMail = (TextView) contentView.findViewById(R.id.my_mail);
		myLoginName = (TextView) contentView.findViewById(R.id.my_login_name);
		myJob = (TextView) contentView.findViewById(R.id.my_job);
		myPhone = (TextView) contentView.findViewById(R.id.my_tel);

		mCacheView = (RelativeLayout) contentView
				.findViewById(R.id.clear_cache);
		mCacheView.setOnClickListener(this);
		mIVAcceptAsk = (ImageView) contentView.findViewById(R.id.add_check);
		mIVAcceptAsk.setOnClickListener(this);
		mIVMessageFree = (ImageView) contentView
				.findViewById(R.id.notification_setting);
		mIVMessageFree.setOnClickListener(this);
		mIVFileForBidInGPRS = (ImageView) contentView
				.findViewById(R.id.file_setting);
		mIVFileForBidInGPRS.setOnClickListener(this);

		mContactHelper = new ContactHelper(activity);
		mCallback = new MyCallback(this);
		myDetail = mContactHelper.query(mJid);

		// The message-free and GPRS flags come from UserConfig here, while accept-ask is read
		// inside setView.
		isMessageFree = UserConfig.isGlobalMessageFree();
		isFileForbidInGPRS = UserConfig.isFileForbidInGPRS();
		setView(myDetail);

		// With no cached profile the views stay as inflated until the load task answers through
		// mCallback with code 10087.
		if (myDetail == null) {
			UnicExecutorPool.getInstance().submit(
					new LoadUserDetail(getActivity(), mJid, mCallback));
		}

	}

	/**
	 * Maps sex code 1 to the male string and 2 to the female string; null or any other value gives
	 * an empty string.
	 */
	private String showSex(UserDetailVO userDetail) {
		String showSex = "";
		if (userDetail.getSex() != null) {
			if (userDetail.getSex() == 1) {
				showSex = getString(R.string.male);
			}

			if (userDetail.getSex() == 2) {
				showSex = getString(R.string.female);
			}
		}
		return showSex;
	}

	/**
	 * Null details leave every view untouched. The accept-ask value is first overwritten from
	 * UserConfig, so the stored preference wins over what the detail object carries.
	 */
	public void setView(UserDetailVO userDetail) {
		if (userDetail != null) {
			userDetail.setAcceptAsk(UserConfig.getAcceptAsk());
			
			myName.setText(userDetail.getName() == null ? "" : userDetail
					.getName());
			myNickName.setText(userDetail.getNick() == null ? "" : userDetail
					.getNick());
			myLoginName.setText(getString(R.string.from_jid) + mJid);
			mySex.setText(showSex(userDetail));
			myJob.setText(userDetail.getJob() == null ? "" : userDetail.getJob());
			myPhone.setText(userDetail.getTel() == null ? "" : userDetail.getTel());
			myMail.setText(userDetail.getEmail() == null ? "" : userDetail.getEmail());

			// Read after setText, so it matches the field exactly as shown, trimmed.
			mOldNickName = getNick();
			isAcceptAsk = userDetail.isAcceptAsk();
			// Icons are only switched to the off image here; when a flag is on, the image from the
			// layout stays.
			if (!isAcceptAsk) {
				mIVAcceptAsk.setImageResource(
						R.drawable.mine_button_off);
			}

			if (isMessageFree) {
				mIVMessageFree
						.setImageResource(R.drawable.mine_button_off);
			}
			if (isFileForbidInGPRS) {
				mIVFileForBidInGPRS
						.setImageResource(R.drawable.mine_button_off);
			}

			// NonTextUtils turns the photo field into a loadable URI before ImageLoader fetches
			// and shows it.
			ImageLoader.getInstance().displayImage(
					NonTextUtils.requestFileUri(userDetail.getPhoto()),
					myPhoto);
		}
	}

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 89;
	private static final int PHOTO_REQUEST_GALLERY = 90;

	private void SelectPicture() {

		SetPhotoDialog dialog = SetPhotoDialog.newInstance();

		dialog.setOnClickListener(new SetPhotoDialog.OnClickListener() {

			@Override
			public void onCancelClick(View v) {
			}

			@Override
			public void onCameraClick(View v) {
				// Does nothing if no camera is found; with storage unmounted it only shows a
				// toast.
				if (ImageUtil.hasCarema(getActivity())) {
					if (!Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						BaseToast.showToastNotRepeat(getActivity(),
								R.string.sdcard_unavailable, 2000);
					} else {
						final Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The camera writes its full image to this file, and the path is kept so
						// onActivityResult can crop it.
						final File file = ImageUtil.createPictureFile();
						mImageFilePath = file.getAbsolutePath();
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						startActivityForResult(intent,
								PHOTO_REQUEST_TAKEPHOTO);
					}
				}
			}

			@Override
			public void onPhotoClick(View v) {
				final Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
				getAlbum.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				if (!Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					BaseToast.showToastNotRepeat(getActivity(),
							R.string.sdcard_unavailable, 2000);
				} else {
					// The gallery does not write here; this file only reserves the path that the
					// cropped bitmap is later saved to.
					final File file = ImageUtil.createPictureFile();
					mImageFilePath = file.getAbsolutePath();

					startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
				}
			}
		});

		dialog.show(getActivity().getSupportFragmentManager(), "select_photo");

	}

	private static final int REQUEST_CLIP_PHOTO = 91;
	private String mImageFilePath;

	/**
	 * 裁剪图片方法实现
	 */
	private void clipPhoto(Uri uri) {
		// Uses the crop action with a 1:1 aspect and a 150x150 output. return-data asks for the
		// cropped bitmap in the result extras under "data" rather than in a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CLIP_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity activity = getActivity();
		// Cancelled results are ignored. Each code is checked separately; the first two each start
		// a crop, whose result comes back here as REQUEST_CLIP_PHOTO.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
				clipPhoto(Uri.fromFile(new File(mImageFilePath)));
			}

			if (requestCode == PHOTO_REQUEST_GALLERY) {
				clipPhoto(data.getData());
			}

			if (requestCode == REQUEST_CLIP_PHOTO) {

				// The bitmap is saved to mImageFilePath and that path is uploaded; on success the
				// callback shows the same file.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap picture = extras.getParcelable("data");
					String imagePath = ImageUtil.saveNewPicture(picture,
							mImageFilePath);

					UploadAvatar uploadAvatar = new UploadAvatar(
							getActivity(), mJid, mCallback);
					uploadAvatar.upload(imagePath);
				}
			}
		}
	}
	/**
	 * 固定时间间隔更新一次自己的资料
	 */
	public static final long UPDATE_MY_INFO_INTERVAL = 24 * 60 * 60 * 1000;
	/**
	 * Does nothing when detached; otherwise one branch is picked by view id.
	 */
	@Override
	public void onClick(View v) {

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		int resId = v.getId();
		if (resId == R.id.setting_exit_btn) {
			UnicExecutorPool.getInstance().submit(new Logout(activity, mCallback));
		} else if (resId == R.id.add_check) {
			// The request carries only the accept-ask field. The icon flips at once, but
			// isAcceptAsk itself flips only when the callback gets code 100191, and code 100194
			// repaints the icon from the flag.
			UserDetailVO userDetail = new UserDetailVO();
			if (isAcceptAsk) {
				userDetail.setAcceptAsk(NOT_ACCEPT_ASK);
				mIVAcceptAsk
						.setImageResource(R.drawable.mine_button_off);
			} else {
				userDetail.setAcceptAsk(IS_ACCEPT_ASK);
				mIVAcceptAsk
						.setImageResource(R.drawable.mine_button_on);
			}
			UnicExecutorPool.getInstance().submit(new SetMyDetail(activity, mJid, userDetail, mCallback));
		} else if (resId == R.id.notification_setting) {
			// Writes the opposite of the current flag (1 for on, 0 for off) and then flips the
			// field, so UserConfig and isMessageFree stay in step.
			if (!isMessageFree) {
				UserConfig.setGlobalMessageFree(1);
				mIVMessageFree
						.setImageResource(R.drawable.mine_button_off);
			} else {
				UserConfig.setGlobalMessageFree(0);
				mIVMessageFree
						.setImageResource(R.drawable.mine_button_on);
			}
			isMessageFree = !isMessageFree;
		} else if (resId == R.id.clear_cache) {
			ConfirmDialog confirm = ConfirmDialog.newInstance(
					getString(R.string.confirm_clear_cache));
			confirm.setOnClickListener(
					new ConfirmDialog.OnClickListener() {

						@Override
						public void onRightClick(View v) {
							// 在线程里清除缓存
							UnicExecutorPool.getInstance().submit(
									new Runnable() {

										@Override
										public void run() {
											// Both caches are cleared on a pool thread. The toast
											// has to go through runOnUiThread, and it is skipped
											// if the fragment has lost its activity in the
											// meantime.
											ImageLoader.getInstance()
													.clearDiskCache();
											ImageLoader.getInstance()
													.clearMemoryCache();
											final Activity act = getActivity();
											if (act == null) {
												return;
											}
											act
													.runOnUiThread(
															new Runnable() {

																@Override
																public void run() {
																	BaseToast
																			.showToastNotRepeat(
																					act,
																					R.string.clear_cache_success,
																					2000);
																}
															});
										}
									});

						}

						@Override
						public void onLeftClick(View v) {
						}
					});
			confirm.show(getActivity().getSupportFragmentManager(),
					"clear_cache");
		} else if (resId == R.id.my_photo) {
			SelectPicture();
		} else if (resId == R.id.file_setting) {
			// Same pattern as the message-free toggle: store 1 or 0, swap the icon, then flip the
			// flag.
			if (!isFileForbidInGPRS) {
				UserConfig.setFileForbidInGPRS(1);
				mIVFileForBidInGPRS
						.setImageResource(R.drawable.mine_button_off);
			} else {
				UserConfig.setFileForbidInGPRS(0);
				mIVFileForBidInGPRS
						.setImageResource(R.drawable.mine_button_on);
			}
			isFileForbidInGPRS = !isFileForbidInGPRS;
		}
	}

	/**
	 * A non-static inner class, so besides the fragment reference it also reaches the outer fields
	 * and getActivity directly.
	 */
	private class MyCallback implements Handler.Callback {

		private SettingFragment fragment;

		public MyCallback(SettingFragment settingFragment) {
			fragment = settingFragment;
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 168: // 退出登录
				LoginActivity.launch(getActivity());
				getActivity().finish();
				break;
			case 100191: // 设置是否接受好友请求success
				isAcceptAsk = !isAcceptAsk;
				break;
			// Sets the icon from isAcceptAsk, so if the flag was not flipped, the icon set in
			// onClick goes back to its prior state.
			case 100194:
				if (isAcceptAsk) {
					mIVAcceptAsk
							.setImageResource(R.drawable.mine_button_on);
				} else {
					mIVAcceptAsk
							.setImageResource(R.drawable.mine_button_off);
				}
				break;
			case 10087: // 用户资料加载完成
				UserDetailVO userDetail = (UserDetailVO) msg.obj;
				fragment.setView(userDetail);
				break;
			case 100192: // 头像上传成功
				// Shows the local file saved before the upload, not a copy fetched back from the
				// server.
				myPhoto.setImageURI(Uri.fromFile(new File(mImageFilePath)));
				break;
			case 100195: // 头像上传失败
				BaseToast.showToastNotRepeat(getActivity(),
						R.string.upload_picture_fail, 2000);
				break;

			default:
				break;
			}

			// Returns false in every case, reporting the message as not consumed.
			return false;
		}

	}

	@Override
	public boolean onBackPressed() {
		// Never consumes the back press, leaving it to the host.
		return false;
	}

	@Override
	public void onRefresh() {
		// 一天更新一次
		long lastTime = UserConfig.getMyInfoUpdateTime();
		long currentTime = System.currentTimeMillis();

		// Reloads only after a full day. With lastTime 1,000 and now 86,401,000, the gap is
		// 86,400,000, equal to UPDATE_MY_INFO_INTERVAL, so the task runs; one millisecond less and
		// it does not.
		if (currentTime - lastTime >= UPDATE_MY_INFO_INTERVAL) {
			UnicExecutorPool.getInstance().submit(
					new LoadUserDetail(getActivity(), mJid, mCallback));
		}

	}
}
