/*
 * Shows the signed-in user's profile page: name, avatar, follower, following and credit counts, an
 * unread-message badge, and rows that open related screens. Profile data comes from an HTTP GET
 * through the application's shared AsyncHttpClient. httpGet passes the raw response body to a
 * Handler built on this fragment, and handleMessage parses it and fills the views on the main
 * thread. EventBus events feed the same path: a refresh event from a background thread goes
 * through the Handler, while main-thread dynamic events can start a refetch or a share request.
 * onCreateView starts the first fetch only when GlobalInfoCache returns a user.
 */
package com.iflytek.jiangxiyun.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.UserDynamicAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.UserDynamicInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.models.UserSpaceInfo;
import com.iflytek.jiangxiyun.views.MyDynamicActivity;
import com.iflytek.jiangxiyun.views.SettingActivity;
import com.iflytek.jiangxiyun.views.UserFollowActivity;
import com.iflytek.jiangxiyun.views.setting.AboutActivity;
import com.iflytek.jiangxiyun.views.setting.FavoriteActivity;
import com.iflytek.jiangxiyun.views.setting.InfoActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements Handler.Callback,View.OnClickListener{
	/**
	 * Handler message code for a profile response; handleMessage parses its obj string.
	 */
	private static final int GET_USER_SPACE = 3;
	private static final int ON_UP_FRESH = 4;
	

	private UserSpaceInfo userSpaceInfo;
	
	/*
	 * 获取动态关系
	 */
	public static final int GET_DYNAMIC_SUCESS = 1;
	/**
	 * Sent for every failed httpGet request, whatever code was asked for.
	 */
	public static final int GET__FALSE = 2;
	public static final int COMMENT_LIST_DISPLAY=5;
	/**
	 * Page size sent with page in getUserDynamic.
	 */
	private static final int LIST_LIMIT = 10;
    /**
     * Used both as the BaseEvents type that asks for a refresh and as the Handler message code
     * that carries it out.
     */
    public static final 	int REFRESH_USERSPACE=2721;
	private UserInfo userInfo;

	/*
	 * 当前页码
	 */
	private int page = 1;

	/**
	 * Created in onCreateView on the main thread, so this fragment's handleMessage runs there.
	 * Network callbacks and background events post to it before touching views.
	 */
	private Handler handler;
	private static String TAG = "MeFragment";
	private ArrayList<UserDynamicInfo> userDynamicInfoArrayList = null;
	private UserDynamicAdapter userDynamicAdapter = null;
	
	private EduApplication app;
	private AsyncHttpClient client;
	/**
	 * 上下文
	 */
	private Context context;
	private ImageView headerImage;
	private TextView nameText;
	private TextView followerText;
	private TextView followingText;
	private TextView userCreditText;
	private TextView messageCount;
	private ImageView messageRedBg;
	private RelativeLayout  followingLayout;
	private RelativeLayout  followerLayout;
	private RelativeLayout userCreditLayout;
	private RelativeLayout myDynamiclayout;
	private RelativeLayout myFanslayout;
	private RelativeLayout myInfolayout;
	private RelativeLayout settingsLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout loginoutLayout;
	private RelativeLayout myFavorite;
	
	private View fragmentview;
	private DialogUtil netDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }
	

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 填充布局
		fragmentview = inflater.inflate(R.layout.me_fragment, container, false);
		/*
		 * 初始化handler
		 */
		handler = new Handler(this);
		
		// Taken from the inflater and used for dialogs, toasts, request tagging and starting
		// screens.
		context = inflater.getContext();
		app = (EduApplication)context.getApplicationContext();
		client = app.getClient();
		
		netDialog = new DialogUtil();
		//动态事件的EventBus注册与获取
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		
	
		// Prevents a second registration when the view is rebuilt for an instance that is already
		// registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		init(fragmentview,inflater);
		
		// With no cached user there is no uid to send, so the dialog and the first fetch are
		// skipped and the views keep their layout defaults.
		if(userInfo!=null)
		{
			netDialog.showLoadingDialog(context,new OnCancelRequest() {
				
				@Override
				public void cancelRequest() {
					// Cancelling the dialog cancels every request on the shared client, not only
					// this fragment's.
					client.cancelAllRequests(true);
					
				}
			});
			getUserSpaceInfo();
		}
		
		return fragmentview;
	
	}
	
	public void init(View v,LayoutInflater inflater)
	{
		headerImage=(ImageView)v.findViewById(R.id.dynamic_head_image);
		nameText=(TextView)v.findViewById(R.id.fragment_dynamic_name);
		followerText=(TextView)v.findViewById(R.id.fragment_dynamic_follower);
		followingText = (TextView)v.findViewById(R.id.fragment_dynamic_following);
		userCreditText = (TextView)v.findViewById(R.id.fragment_dynamic_usercredit);
		messageCount=(TextView)v.findViewById(R.id.fragment_dynamic_message_textcount);
		messageRedBg=(ImageView)v.findViewById(R.id.fragment_dynamic_message_redbg);
		followingLayout=(RelativeLayout)v.findViewById(R.id.fragment_layout_following);
		followingLayout.setOnClickListener(this);
		followerLayout=(RelativeLayout)v.findViewById(R.id.fragment_layout_follower);
		followerLayout.setOnClickListener(this);
		userCreditLayout=(RelativeLayout)v.findViewById(R.id.fragment_layout_usercredit);
		userCreditLayout.setOnClickListener(this);
		myDynamiclayout=(RelativeLayout)v.findViewById(R.id.my_dynamic);
		myDynamiclayout.setOnClickListener(this);
		myFanslayout=(RelativeLayout)v.findViewById(R.id.my_fans);
		myFanslayout.setOnClickListener(this);
		myInfolayout=(RelativeLayout)v.findViewById(R.id.my_info);
		myInfolayout.setOnClickListener(this);
		myFavorite=(RelativeLayout)v.findViewById(R.id.my_favorite);
		myFavorite.setOnClickListener(this);
		settingsLayout=(RelativeLayout)v.findViewById(R.id.settings);
		settingsLayout.setOnClickListener(this);
		aboutLayout=(RelativeLayout)v.findViewById(R.id.about);
		aboutLayout.setOnClickListener(this);
		// The unread badge stays hidden until a profile response reports a count other than "0".
		messageRedBg.setVisibility(View.GONE);
		messageCount.setVisibility(View.GONE);
		if (userInfo != null) {
			nameText.setText(userInfo.getUname());
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	

	/**
	 * 获取用户个人信息
	 * param uid
	 */
	private void getUserSpaceInfo() {
		RequestParams params = new RequestParams();
		// Sends the cached user's uid; the reply comes back as GET_USER_SPACE.
		params.put("uid", userInfo.getUid());
		httpGet(params, "http://www.snsbackend.example/EduSNS/getUserInfo",
				GET_USER_SPACE);
	}

	
	
	/**
	 * 获取关注动态
	 * 
	 * @param msg
	 */
	private void getUserDynamic(int msg) {
		RequestParams params = new RequestParams();
		params.put("cyUid", userInfo.getCyuid());
		params.put("limit", LIST_LIMIT);
		// page starts at 1 and is reset to 1 before each profile refetch from an event.
		params.put("page", page);
		httpGet(params, "http://www.snsbackend.example/EduSNS/getFeedList", msg);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		//动态事件的注销
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 处理刷新用户信息的EventBus事件
	 * @param event
	 */
	public void onEventAsync(BaseEvents event) throws IOException
	{
		System.out.println("onEventAsync");
		// EventBus runs onEventAsync off the main thread, so the refresh is posted to the Handler,
		// which calls getUserSpaceInfo on the main thread.
		switch (event.getType()) {
				case REFRESH_USERSPACE:
				{
					handler.sendEmptyMessage(REFRESH_USERSPACE);
				}
				break;
				default:
					break;
		}
	}

	
	/**
	 * EventBus calls this on the main thread, so it may start requests and touch the adapter
	 * directly.
	 */
	public void onEventMainThread(DynamicEvents event) {
		System.out.println("onEventMainThread");
			switch (event.getType()) {
			// No break follows this case, so type 3333 also runs the 3334 branch: after notifying
			// the adapter, page resets to 1 and the profile is fetched again.
			case 3333:
			{
				if (userDynamicAdapter != null) {
					userDynamicAdapter.notifyDataSetChanged();
				}
			}
			case 3334:
			{
				page = 1;
				getUserSpaceInfo();
				
			}
			break;
	        case 3330:
		    {
				// The event object must be a RequestParams; HttpShareFeed adds to it before
				// sending.
				RequestParams params = (RequestParams) event.getObject();
				HttpShareFeed(params);
			}    
			break;
			default:
				break;
			}
			
	}
	
	/*转发动态
	 * mid：用户的id
	 */
	private void HttpShareFeed(RequestParams params)
	{
		// Adds the current user's uid as mid to the caller's params, so the object passed in is
		// changed.
		params.put("mid", userInfo.getUid());
		client.get("http://www.snsbackend.example/EduSNS/shareFeed", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result =new String(arg2);
				// Removes leading byte order mark characters, which JSONObject would otherwise
				// reject at the start of the text.
				while(result.startsWith("\uFEFF")){
					result=result.substring(1);
				}
				try{
					JSONObject jsonobject = new JSONObject(result);
					// Only status 1 shows success; another value, a missing status or bad JSON all
					// end in the failure toast.
					int status = jsonobject.getInt("status");
					if(status==1)
					{
						new ToastUtil().showHookToast(context, "转发成功");
					}else
					{
						new ToastUtil().showErrorToast(context, "转发失败");
					}
					
				}catch(JSONException e){
					e.printStackTrace();
					new ToastUtil().showErrorToast(context, "转发失败");
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				new ToastUtil().showErrorToast(context, "转发失败");
			}
		});
	}
	
	
	private void httpGet(RequestParams params, String url, final int msg) {
		// Passing context tags the request with it; the given msg code is sent back with the
		// response body.
		client.get(context, 
					url,
					params,
					new AsyncHttpResponseHandler()
					{

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							Message message = new Message();
							message.what = msg;
							// The body is decoded with the platform default charset and parsed
							// later in handleMessage.
							message.obj = new String(arg2);
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							// The original code is not kept, so every failed request shows the
							// same toast and closes the dialog.
							handler.sendEmptyMessage(GET__FALSE);
						}
			
		});
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET__FALSE: {
			Toast toast = Toast.makeText(context, "获取失败",
					Toast.LENGTH_SHORT);
			toast.show();
			netDialog.cancleLoadingDialog();
		}
			break;

		case GET_USER_SPACE: {
			netDialog.cancleLoadingDialog();
			// A null parse result leaves the earlier values on screen.
			userSpaceInfo = JsonUtil.getUserSpaceinfo((String) msg.obj);
			if (userSpaceInfo != null) {
				setUserSpaceInfo();
			}
		}
			break;
		case REFRESH_USERSPACE:
		{
			getUserSpaceInfo();
		}
		break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	/**
	 * 设置用户个人信息
	 */
	private void setUserSpaceInfo()
	{
		// Name and avatar come from the cached userInfo; the counts come from the fetched
		// userSpaceInfo.
		nameText.setText(userInfo.getUname());
		ImageLoader.getInstance().displayImage(userInfo.getAvatar_middle(), headerImage, app.getOptionsForCircleAvatar());
		followerText.setText(userSpaceInfo.getFollower_count());
		followingText.setText(userSpaceInfo.getFollowing_count());
		userCreditText.setText(userSpaceInfo.getUserCredit());
		// The badge hides only for the exact string "0". Any other value, null included, shows it
		// with that text.
		if("0".equals(userSpaceInfo.getUnread_information_total()))
		{
			messageRedBg.setVisibility(View.GONE);
			messageCount.setVisibility(View.GONE);
		}else{
			messageRedBg.setVisibility(View.VISIBLE);
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(userSpaceInfo.getUnread_information_total());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
		// Every row except favorites and about passes the cached userInfo under the key userInfo.
		case R.id.my_info:
		{
			intent = new Intent(getActivity(),InfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo",userInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		break;
		case R.id.fragment_layout_following:
		{
			intent = new Intent(context,UserFollowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo",userInfo);
			intent.putExtras(bundle);
			intent.putExtra("type", "following");
			context.startActivity(intent);
		}
		break;
		// The follower count and the my_fans row both open UserFollowActivity with type follower.
		case R.id.fragment_layout_follower:
		{
			intent = new Intent(context,UserFollowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo",userInfo);
			intent.putExtra("type", "follower");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		break;
		case R.id.my_dynamic:
		{
			intent = new Intent(context,MyDynamicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo",userInfo);
			intent.putExtras(bundle);
			intent.putExtra("type", "me");
			context.startActivity(intent);
		}
		break;
		case R.id.my_fans:
		{
			intent = new Intent(context,UserFollowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo",userInfo);
			intent.putExtras(bundle);
			intent.putExtra("type", "follower");
			context.startActivity(intent);
		}
		break;
		case R.id.my_favorite:
		{
			intent = new Intent(getActivity(),FavoriteActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.settings:
		{
			intent = new Intent(context,SettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo",userInfo);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		break;
		case R.id.about:
		{
			intent = new Intent(getActivity(),AboutActivity.class);
			startActivity(intent);
		}
		break;
		}
	}
	

	
}
