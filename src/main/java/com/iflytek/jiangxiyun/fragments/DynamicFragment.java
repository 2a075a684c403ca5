/*
 * Shows the signed-in user's personal space. A header carries the name, avatar, counts and an
 * unread-message badge, and it sits above a pull-to-refresh list of the user's feed entries, with
 * share and comment actions. Each HTTP reply from the shared client becomes a Handler message
 * whose what code picks the handleMessage branch that parses it; a failure arrives as GET__FALSE
 * with the original code in arg1. EventBus events trigger reloads, adapter refreshes, shares and
 * the comment dialog. The page number, the feed list and the comment target fields are shared
 * across these callbacks, so submitting a comment relies on an earlier 3335 event having set
 * currentCommentDynamicInfo.
 */
package com.iflytek.jiangxiyun.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.UserDynamicAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.callback.SupportAtCommentCallback;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.jiangxiyun.models.UserDynamicInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.models.UserSpaceInfo;
import com.iflytek.jiangxiyun.utilities.DynamicComment;
import com.iflytek.jiangxiyun.utilities.InputMethodRelativeLayout;
import com.iflytek.jiangxiyun.views.AddDynamicActivity;
import com.iflytek.jiangxiyun.views.SettingActivity;
import com.iflytek.jiangxiyun.views.UserFollowActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 动态信息展示界面
 *
 */
public class DynamicFragment extends Fragment implements Handler.Callback,
		View.OnClickListener, SupportAtCommentCallback {

	private static String TAG = "DynamicFragment";
	/**
	 * 获取用户动态信息成功
	 */
	public static final int GET_DYNAMIC_SUCESS = 1;
	/**
	 * 获取信息失败
	 */
	public static final int GET__FALSE = 2;
	/**
	 * 获取用户空间信息
	 */
	private static final int GET_USER_SPACE = 3;
	/**
	 * 上拉加载更多动态信息
	 */
	private static final int ON_UP_FRESH = 4;
	/**
	 * 显示评论列表
	 */
	public static final int COMMENT_LIST_DISPLAY=5;
	/**
	 * 刷新界面
	 */
	public static final int REFRESH_USERSPACE = 2721;

	/**
	 * 每页加载的动态条目数
	 */
	private static final int LIST_LIMIT = 10;

	/**
	 * 界面上方用户空间信息：
	 */
	private TextView nameText, dynamicText, followerText, followingText,
			userCreditText, messageCount;
	/**
	 * 用户头像图片
	 */
	private ImageView headerImage,messageRedBg;
	/**
	 * 设置
	 */
	private ImageView setting;
	/**
	 * 添加新动态
	 */
	private Button addDynamic;

	/**
	 * 用户动态信息
	 */
	private PullToRefreshListView listViewDynamic;

	/**
	 * 所有动态信息的集合
	 */
	private ArrayList<UserDynamicInfo> userDynamicInfoArrayList = null;
	/**
	 * 动态信息的适配器
	 */
	private UserDynamicAdapter userDynamicAdapter = null;

	/**
	 * Taken from the inflater in onCreateView and used for toasts, the loading dialog, the comment
	 * dialog and starting activities.
	 */
	private Context context;
	private EduApplication app;
	/**
	 * Client obtained from the application object, so requests from other screens go through the
	 * same instance.
	 */
	private AsyncHttpClient client;
	private DialogUtil netDialog;
	private DynamicComment dynamicCommentDialog;
	private View fragmentview;
	private InputMethodRelativeLayout softImmRelativeLayout;
	/**
	 * 切换到个人动态信息显示
	 */
	private RelativeLayout dynamiclayout;
	/**
	 * 切换到关注列表
	 */
	private RelativeLayout followingLayout;
	/**
	 * 切换到粉丝列表
	 */
	private RelativeLayout followerLayout;
	/**
	 * 用户积分
	 */
	private RelativeLayout userCreditLayout;

	/**
	 * Created in onCreateView on the thread that inflates the view, so handleMessage runs there
	 * and can touch widgets; every HTTP callback in this class funnels UI work through it except
	 * the share and comment callbacks.
	 */
	private Handler handler;

	/**
	 * Read from the global cache once per view creation; when null, onCreateView skips the loading
	 * dialog and the initial requests.
	 */
	private UserInfo userInfo;
	/**
	 * Last successfully parsed space reply; setUserSpaceInfo reads it right after it is assigned.
	 */
	private UserSpaceInfo userSpaceInfo;

	/**
	 * 当前加载的动态页码
	 */
	private int page = 1;

	/**
	 * 保存回复时@的用户前缀
	 */
	private String atPerson = "";


	/**
	 * 用于评论时，查询出评论信息放到集合
	 */
	private UserDynamicInfo currentCommentDynamicInfo;
	/**
	 * 回复对象的id
	 */
	private String toUid="";
	/**
	 * Appended verbatim to the addComment URL after the clientType query; commentClick sets it to
	 * the empty string, so the URL is unchanged in that case.
	 */
	private String toComment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the views, registers for events, and when a user is cached shows a cancellable
	 * loading dialog and fires the space and feed requests in parallel. The dialog is closed by
	 * the feed reply or by a failure, not by the space reply.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentview = inflater.inflate(R.layout.fragment_dynamic, container,
				false);
		// The handler must exist before any request is sent, because every httpGet reply is posted
		// to it.
		handler = new Handler(this);

		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		client = app.getClient();
		netDialog = new DialogUtil();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();

		dynamicCommentDialog=new DynamicComment(context, R.style.InputStyle,1);

		// The view can be recreated while this instance stays registered, and greenrobot EventBus
		// rejects a second register of the same subscriber, so the check keeps re-entry from
		// throwing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Runs before the requests so listViewDynamic and the header widgets exist when replies
		// arrive.
		init(fragmentview, inflater);

		if (userInfo != null) {
			netDialog
					.showLoadingDialog(context, new OnCancelRequest() {
						@Override
						public void cancelRequest() {
							// Cancelling on the shared client with interruption stops every
							// pending request on it, not only the two started here.
							client.cancelAllRequests(true);
						}
					});
			getUserSpaceInfo();// 获取用户空间信息
			getUserDynamic(GET_DYNAMIC_SUCESS);// 获取用户动态信息
		}
		return fragmentview;
	}


	/**
	 * The header layout is inflated on its own and added as a list header, so it scrolls with the
	 * feed entries.
	 */
	public void init(View v, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.dynamic_head_view, null);
		initHeadView(view);
		listViewDynamic = (PullToRefreshListView) v
				.findViewById(R.id.fragment_dynamic_listview);
		// Added before any adapter is set; older ListView versions reject addHeaderView once an
		// adapter is present.
		listViewDynamic.getRefreshableView().addHeaderView(view);
		softImmRelativeLayout = (InputMethodRelativeLayout) v
				.findViewById(R.id.softImm_relayout);
		softImmRelativeLayout
				.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListenner() {
					@Override
					public void onSizeChange(boolean paramBoolean, int oldh, int h) {
						// A taller layout means the soft keyboard has closed, for example oldh 800
						// becoming h 1200, so the comment dialog is dismissed with it.
						if (h > oldh) {
							dynamicCommentDialog.dismiss();
						}
					}
				});
		// The badge stays hidden until a space reply reports an unread total other than "0".
		messageRedBg.setVisibility(View.GONE);
		messageCount.setVisibility(View.GONE);
		listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
		listViewDynamic
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down restarts at page 1, and the GET_DYNAMIC_SUCESS reply
						// replaces the whole list instead of appending to it.
						page = 1;
						getUserSpaceInfo();
						getUserDynamic(GET_DYNAMIC_SUCESS);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request; handleMessage steps it back if
						// the request fails or adds no rows.
						page++;
						getUserDynamic(ON_UP_FRESH);
					}
				});

		// Shows the cached name at once, before the space reply arrives.
		if (userInfo != null) {
			nameText.setText(userInfo.getUname());
		}
		setting = (ImageView) v.findViewById(R.id.fragment_dynamic_setting);
		setting.setOnClickListener(this);
		addDynamic = (Button) v.findViewById(R.id.fragment_add_dynamic);
		addDynamic.setOnClickListener(this);
	}

	/**
	 * Binds the header widgets; the four count layouts all route taps to onClick.
	 */
	private void initHeadView(View v) {
		headerImage = (ImageView) v.findViewById(R.id.dynamic_head_image);
		nameText = (TextView) v.findViewById(R.id.fragment_dynamic_name);
		dynamicText = (TextView) v.findViewById(R.id.fragment_dynamic_dynamic);
		followerText = (TextView) v
				.findViewById(R.id.fragment_dynamic_follower);
		followingText = (TextView) v
				.findViewById(R.id.fragment_dynamic_following);
		userCreditText = (TextView) v
				.findViewById(R.id.fragment_dynamic_usercredit);
		messageCount = (TextView) v
				.findViewById(R.id.fragment_dynamic_message_textcount);
		messageRedBg = (ImageView) v
				.findViewById(R.id.fragment_dynamic_message_redbg);

		dynamiclayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_dynamic);
		dynamiclayout.setOnClickListener(this);
		followingLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_following);
		followingLayout.setOnClickListener(this);
		followerLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_follower);
		followerLayout.setOnClickListener(this);
		userCreditLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_usercredit);
		userCreditLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 1、获取用户的空间信息 个人空间的展示
	 */
	private void getUserSpaceInfo() {
		// The reply is handled by the GET_USER_SPACE branch, or by GET__FALSE on failure.
		RequestParams req = new RequestParams();
		req.put("uid", userInfo.getUid());
		String url = "http://www.edu-platform.example/EduSNS/getUserInfo";
		httpGet(req, url, GET_USER_SPACE);
	}

	/**
	 * 2、获取当前用户的动态信息
	 */
	private void getUserDynamic(int msg) {
		// Requests LIST_LIMIT entries of the 1-based page; msg decides whether the reply replaces
		// the list (GET_DYNAMIC_SUCESS) or is appended to it (ON_UP_FRESH).
		RequestParams req = new RequestParams();
		req.put("cyUid", userInfo.getCyuid());
		req.put("limit", LIST_LIMIT);
		req.put("page", page);
		String url = "http://www.edu-platform.example/EduSNS/getFeedList";
		httpGet(req, url, msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreateView.
		EventBus.getDefault().unregister(this);
	}

	/** 运行在后台线程，eventbus接收内容 */
	public void onEventAsync(BaseEvents dataEvent) throws IOException {
		System.out.println("onEventAsync");
		// Runs on a background thread, so it only posts to the handler, which reloads the space
		// header on the handler's thread.
		switch (dataEvent.getType()) {
		case REFRESH_USERSPACE:
			handler.sendEmptyMessage(REFRESH_USERSPACE);
			break;
		default:
			break;
		}
	}

	/** 运行在主线程，eventbus接收内容 */
	public void onEventMainThread(DynamicEvents dataEvent) {
		System.out.println("onEventMainThread");
		switch (dataEvent.getType()) {
		case 3334:// 刷新空间信息和动态
			page = 1;
			getUserSpaceInfo();
			getUserDynamic(GET_DYNAMIC_SUCESS);
			break;
		case 3333:// 通知适配器刷新
			// Also reached through this fragment's own post after a successful comment.
			userDynamicAdapter.notifyDataSetChanged();
			break;
		case 3330:// 转发动态
			// For this type the event object must be RequestParams; any other object causes a
			// ClassCastException here.
			RequestParams requestParams = (RequestParams) dataEvent.getObject();
			HttpShareFeed(requestParams);
			break;
		case 3335:// 弹出评论窗口
			// Remembers which entry is being commented on; the 3336 branch and HttpGetComment both
			// work on this object.
			currentCommentDynamicInfo = (UserDynamicInfo) dataEvent.getObject();
			commentClick();
			break;
		case 3336:// 提交评论
			if (currentCommentDynamicInfo!=null){
				HttpAddComment((String)dataEvent.getObject(),currentCommentDynamicInfo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the current user's uid as mid to the caller's parameters; on status 1 it reloads the
	 * first page so the shared entry shows up.
	 */
	private void HttpShareFeed(RequestParams params){
		params.put("mid", userInfo.getUid());
		client.get("http://www.edu-platform.example/EduSNS/shareFeed", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String s = new String(bytes);
				// Strips any leading byte-order-mark characters, which would otherwise make the
				// JSONObject parse fail; the loop removes several if present.
				while (s.startsWith("\ufeff")) {
					s = s.substring(1);
				}
				try {
					JSONObject jsonObject = new JSONObject(s);
					// getInt throws when status is missing or not numeric, and the catch below
					// reports that as a failed share.
					if(jsonObject.getInt("status")==1){
						page = 1;
						getUserDynamic(GET_DYNAMIC_SUCESS);
						new ToastUtil().showHookToast(context,"转发成功");
					} else {
						new ToastUtil().showErrorToast(context,"转发失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new ToastUtil().showErrorToast(context,"转发失败");
				}
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				new ToastUtil().showErrorToast(context,"转发失败");
			}
		});
	}


	/**
	 * 网络请求方法get请求
	 *
	 * @param params
	 *            网络请求传值
	 * @param url
	 *            请求链接
	 * @param msg
	 *            Handler要接收的消息类型
	 */
	private void httpGet(RequestParams params, String url, final int msg) {
		// Any success without a body, like any failure, becomes GET__FALSE carrying the request
		// kind in arg1, so the failure branch knows whether a load-more page must be rolled back.
		client.get(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody == null) {
					handler.obtainMessage(GET__FALSE, msg, 0).sendToTarget();
				} else {
					Message m = new Message();
					m.what = msg;
					// Decoded with the platform default charset.
					m.obj = new String(responseBody);
					handler.sendMessage(m);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				handler.obtainMessage(GET__FALSE, msg, 0).sendToTarget();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_DYNAMIC_SUCESS:
			netDialog.cancleLoadingDialog();
			// A non-null parse result replaces both the list and the adapter; when parsing returns
			// null, the previous list and adapter stay in place.
			userDynamicInfoArrayList = JsonUtil.getDynamicInfo(msg.obj
					.toString(), null);
			if (userDynamicInfoArrayList != null) {
				userDynamicAdapter = new UserDynamicAdapter(context,
						userDynamicInfoArrayList);
				userDynamicAdapter.setCallback(this);
				listViewDynamic.setAdapter(userDynamicAdapter);
			}
			// Stops the refresh indicator and restores BOTH, undoing the PULL_FROM_START mode that
			// a tap on the feed count sets.
			listViewDynamic.onRefreshComplete();
			listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
			if (userDynamicAdapter != null) {
				userDynamicAdapter.notifyDataSetChanged();
			}
			break;
		case GET__FALSE:
			// Only a failed load-more rolls back the page. For example, page 3 failing sets page
			// back to 2, so the next pull-up asks for 3 again.
			if (msg.arg1 == ON_UP_FRESH) {
				page--;
			}
			Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
			netDialog.cancleLoadingDialog();
			listViewDynamic.onRefreshComplete();// 取消刷新
			listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		// A space reply that cannot be parsed leaves the header as it was; a failed space request
		// falls into GET__FALSE and shows the same toast as a failed feed request.
		case GET_USER_SPACE:
			userSpaceInfo = JsonUtil.getUserSpaceinfo((String) msg.obj);
			if (userSpaceInfo != null) {
				setUserSpaceInfo();
			}
			break;
		case ON_UP_FRESH:
			// New rows are parsed into the existing list. If the size did not grow, the page is
			// stepped back; for example, 20 rows before and 20 after moves page from 3 to 2.
			if (userDynamicInfoArrayList!=null){
				int i=userDynamicInfoArrayList.size();
				JsonUtil.getDynamicInfo(msg.obj.toString(),
						userDynamicInfoArrayList);
				if (userDynamicInfoArrayList.size()<=i){
					page--;
				} else {
					userDynamicAdapter.notifyDataSetChanged();
				}
			}
			listViewDynamic.onRefreshComplete();// 取消刷新
			listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		case REFRESH_USERSPACE:
			getUserSpaceInfo();
			break;
		default:
			break;
		}
		// Returning false lets Handler's own handleMessage run as well.
		return false;
	}

	/**
	 * Copies the parsed counts into the header and loads the middle-size avatar with the
	 * application's circle-avatar options.
	 */
	private void setUserSpaceInfo() {
		nameText.setText(userInfo.getUname());
		ImageLoader.getInstance().displayImage(userSpaceInfo.getAvatar().getAvatar_middle(), headerImage, app.getOptionsForCircleAvatar());
		dynamicText.setText(userSpaceInfo.getFeed_count());
		followerText.setText(userSpaceInfo.getFollower_count());
		followingText.setText(userSpaceInfo.getFollowing_count());
		userCreditText.setText(userSpaceInfo.getUserCredit());
		// The badge is hidden only for the exact string "0"; any other value, such as "5", shows
		// the badge and that text.
		if ("0".equals(userSpaceInfo.getUnread_information_total())){
			messageRedBg.setVisibility(View.GONE);
			messageCount.setVisibility(View.GONE);
		} else {
			messageRedBg.setVisibility(View.VISIBLE);
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(userSpaceInfo.getUnread_information_total());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_layout_dynamic:
			// Narrowing the mode to PULL_FROM_START makes setRefreshing run the pull-down path,
			// which reloads page 1 and the header; handleMessage restores BOTH afterwards.
			listViewDynamic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listViewDynamic.setRefreshing();
			break;
		case R.id.fragment_layout_following:
			Intent intent = new Intent(context, UserFollowActivity.class);
			Bundle bundle = new Bundle();
			// Passes the cached user as a Serializable extra; the type extra tells
			// UserFollowActivity which list to show.
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtras(bundle);
			intent.putExtra("type", "following");
			context.startActivity(intent);
			break;
		case R.id.fragment_layout_follower:
			Intent intent1 = new Intent(context, UserFollowActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("userInfo", userInfo);
			intent1.putExtra("type", "follower");
			intent1.putExtras(bundle2);
			context.startActivity(intent1);
			break;
		case R.id.fragment_dynamic_setting:
			Intent intent2 = new Intent(context, SettingActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("userInfo", userInfo);
			intent2.putExtras(bundle3);
			context.startActivity(intent2);
			break;
		case R.id.fragment_add_dynamic:
			Intent intent3=new Intent(context, AddDynamicActivity.class);
			context.startActivity(intent3);
			break;
		default:
			break;
		}
	}


	/**
	 * 点击评论
	 */
	private void commentClick() {
		// A top-level comment: the empty name makes showCommentDialog clear atPerson and toUid, so
		// neither a reply prefix nor a target is sent.
		toComment = "";
		showCommentDialog("");
	}

	/**
	 * 延时模拟点击输入框，使其获得焦点并弹出软键盘
	 */
	private void setKeyboardFocus(final EditText primaryTextField) {
		// The Handler is bound to the calling thread's looper; the 100 ms delay gives the dialog
		// time to show before a synthetic DOWN then UP at 0,0 taps the field.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}


	/**
	 * 新增评论
	 *
	 * @param content 要添加的评论信息
	 * @param userDynamicInfo 对应的动态
	 */
	private void HttpAddComment(String content, final UserDynamicInfo userDynamicInfo) {
		RequestParams params = new RequestParams();
		params.put("row_id", userDynamicInfo.getFeed_id());
		params.put("mid", userDynamicInfo.getUid());
		params.put("app_uid", userInfo.getUid());
		// The reply prefix built by showCommentDialog is prepended to the typed text; toUid is
		// empty for a top-level comment.
		params.put("content", atPerson + content);
		params.put("uid", userInfo.getUid());
		params.put("to_uid",toUid);
		client.get("http://www.edu-platform.example/EduSNS/addComment?clientType=2" + toComment,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String s = new String(bytes);
				while (s.startsWith("\ufeff")) {
					s = s.substring(1);
				}
				Log.e("COMMENT_DYNAMIC",s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getInt("status") == 1) {
						// The comment count is kept as a string, so it is parsed, incremented and
						// written back, for example "4" becoming "5". Then the 3333 event
						// refreshes the adapter and the comment list is reloaded from the server.
						int commAllcount=Integer.parseInt(userDynamicInfo.getComment_all_count());
						commAllcount++;
						userDynamicInfo.setComment_all_count(""+commAllcount);
						// Posted on the default bus, so this fragment's own onEventMainThread
						// receives it as well.
						EventBus.getDefault().post(new DynamicEvents(3333));
						HttpGetComment();
					} else {
						new ToastUtil().showErrorToast(context,"评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new ToastUtil().showErrorToast(context,"评论失败");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				new ToastUtil().showErrorToast(context,"评论失败");
			}
		});


	}


	/**
	 * 获取评论列表
	 *
	 */
	private void HttpGetComment() {
		// Reloads page 1, up to 400 comments, of the entry being commented on and refills that
		// entry's comment list in place, so the adapter shows it after notifyDataSetChanged.
		RequestParams params = new RequestParams();
		params.put("rowId", currentCommentDynamicInfo.getFeed_id());
		params.put("page", 1);
		params.put("limit", 400);
		client.get("http://www.edu-platform.example/EduSNS/getCommentList?app=public&table=feed", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String s = new String(bytes);
				while (s.startsWith("\ufeff")) {
					s = s.substring(1);
				}
				Log.e("SHARE_DYNAMIC", s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.optInt("status") == 1) {
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						// The list is cleared only after a status of 1, so a failed reply keeps
						// the comments already shown.
						currentCommentDynamicInfo.getCommentModelList().clear();
						for (int i0 = 0; jsonArray != null && i0 < jsonArray.length(); i0++) {
							JSONObject object=jsonArray.getJSONObject(i0);
							DynamicCommentModel dynamicCommentModel = new DynamicCommentModel();
							dynamicCommentModel.setUid(object.getString("uid"));
							dynamicCommentModel.setContent(object.getString("content"));
							dynamicCommentModel.setCtime(object.getLong("ctime"));
							dynamicCommentModel.setComment_id(object.getString("comment_id"));
							// Each comment needs a nested user_info object; a missing key throws
							// JSONException, which ends the loop and is only logged.
							dynamicCommentModel.setUname(object.getJSONObject("user_info").getString("uname"));
							dynamicCommentModel.setAvatar_middle(object.getJSONObject("user_info").getString("avatar_middle"));

							currentCommentDynamicInfo.getCommentModelList().add(dynamicCommentModel);
						}
						if(userDynamicAdapter!=null){
							userDynamicAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}


	@Override
	public void onCommentByUser(String atUid,String atUname) {
		toUid=atUid;
		showCommentDialog(atUname);
	}

	/**
	 * 评论弹出窗口
	 */
	private void showCommentDialog(String atname){
		dynamicCommentDialog.show();
		// With a name, the hint shows the reply prefix and atPerson keeps the version sent with
		// the content. Without one, both the prefix and the target uid are reset, so a later
		// top-level comment does not reuse the last reply target.
		if(!TextUtils.isEmpty(atname)){
			String atSth="回复@"+atname+":";
			atPerson="回复@"+atname+" ："; //需要带冒号
			dynamicCommentDialog.editText.setHint(atSth);
		} else {
			atPerson="";
			toUid="";
			dynamicCommentDialog.editText.setHint("评论");
		}
		setKeyboardFocus(dynamicCommentDialog.editText);
	}


}
