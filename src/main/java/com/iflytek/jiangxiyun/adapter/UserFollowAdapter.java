/*
 * Renders a list of users with avatar, name, school text, a follow toggle and a friend badge, and
 * lets the current user follow or unfollow a row. A tap on the toggle opens a confirm dialog.
 * Confirming shows a loading dialog and sends a GET through the application's client, with the
 * target id picked by the page type. The network callbacks only post Messages to a Handler bound
 * to this adapter, so handleMessage runs on the thread that built the adapter. There it dismisses
 * the loading dialog, reads the JSON reply, flips the row's following flag in the caller's own
 * list and refreshes the views.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.UrlConfig;
import com.iflytek.jiangxiyun.models.UserFollowingInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowAdapter extends BaseAdapter implements Handler.Callback {

    private Context context;
    private ArrayList<UserFollowingInfo> userFollowingInfos;
    private EduApplication app;
    private AsyncHttpClient client;
    private DialogUtil netDialog;    //网络加载对话框
    /**
     * Page kind: "follower" takes the target id from the row's uid, "following" takes it from the
     * row's fid, and any other value sends no fid at all.
     */
    private String type;
    /**
     * Null hides the follow controls in every row; the request path reads its uid, so the requests
     * are only sent while this is set.
     */
    private UserInfo userInfo;       //当前的用户的Info信息

    /**
     * Message codes sent from the HTTP callbacks to handleMessage; for the two success codes, arg1
     * holds the row index and obj holds the reply body.
     */
    private final static int FOLLOWER_SUCCESS = 1;
    private final static int FOLLOWER_FAILURE = 2;
    private final static int UNFOLLOW_SUCCESS = 3;
    private final static int UNFOLLOW_FAILURE = 4;

    private Handler handler;

    public UserFollowAdapter(Context context, ArrayList<UserFollowingInfo> userFollowingInfos,
                             String type, UserInfo userInfo) {
        this.context = context;
        this.type = type;
        this.userFollowingInfos = userFollowingInfos;
        this.app = (EduApplication) context.getApplicationContext();
        this.client = app.getClient();
        this.userInfo = userInfo;
        // Handler(Callback) attaches to the calling thread's Looper, so the adapter must be built
        // on a thread that has one, normally the main thread, and replies are handled there.
        handler = new Handler(this);
        netDialog = new DialogUtil();
    }

    @Override
    public int getCount() {
        return userFollowingInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object or id is exposed: every position yields null here and 0 below, so callers
        // must read the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;
        // Recycled rows reuse the holder stored in the tag, so every view state below is set again
        // on each bind, not only on inflation.
        if (null == convertView) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_item, null);
            viewholder.add = (ImageView) convertView.findViewById(R.id.btn_fo_add);
            viewholder.heart = (ImageView) convertView.findViewById(R.id.follow_layout_image);
            viewholder.friend = (ImageView) convertView.findViewById(R.id.btn_fo_friend);
            viewholder.name = (TextView) convertView.findViewById(R.id.follow_text_name);
            viewholder.count = (TextView) convertView.findViewById(R.id.follow_text_count);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        //判断关注图标
        if (userFollowingInfos.get(position).getFollowing() == 1) {//已经关注
            viewholder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.fo_ing));
        } else {//还没有关注
            viewholder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.fo_add));
        }

        //判断是否是好友
        if (userFollowingInfos.get(position).getFollower() == 1 && userFollowingInfos.get(position).getFollowing() == 1) {
            // The badge shows only when both flags are 1; e.g. follower 1 with following 0 gives
            // GONE, so unfollowing a friend also drops the badge after the refresh.
            viewholder.friend.setVisibility(View.VISIBLE);
            viewholder.friend.setImageDrawable(context.getResources().getDrawable(R.drawable.fo_friend));
        } else {
            viewholder.friend.setVisibility(View.GONE);
        }

        //没有当前用户时隐藏关注相关图标
        if (userInfo == null) {
            // Runs after the badge logic and overrides it; since userInfo is fixed for the
            // adapter's life, every row is hidden alike.
            viewholder.add.setVisibility(View.INVISIBLE);
            viewholder.friend.setVisibility(View.INVISIBLE);
        }

        // A new listener on each bind captures this position; the following flag is read at click
        // time, so it reflects any change handleMessage made since the bind.
        viewholder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFollowingInfos.get(position).getFollowing() == 1) {   //已经关注的用户，想取消关注
                    // The first listener belongs to the cancel button and only closes the dialog;
                    // the second one confirms.
                    netDialog.showChooseDialog(context, "确定取消关注吗？", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            netDialog.cancleChooseDialog(context);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            netDialog.cancleChooseDialog(context);
                            // The loading dialog is shown before the request starts and is
                            // dismissed in every branch of handleMessage; its cancel hook aborts
                            // all requests pending on this client, not only this one.
                            netDialog.showLoadingDialog(context, new OnCancelRequest() {
                                @Override
                                public void cancelRequest() {
                                    client.cancelAllRequests(true);      //取消所有的网络请求
                                }
                            });
                            unFollow(userFollowingInfos.get(position),position);
                        }
                    });

                } else {  //还没有关注的用户，需要进行关注

                    netDialog.showChooseDialog(context, "确定加关注吗？", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            netDialog.cancleChooseDialog(context);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            netDialog.cancleChooseDialog(context);
                            netDialog.showLoadingDialog(context, new OnCancelRequest() {
                                @Override
                                public void cancelRequest() {
                                    client.cancelAllRequests(true);      //取消所有的网络请求
                                }
                            });
                            doFollow(userFollowingInfos.get(position),position);
                        }
                    });
                }
            }
        });

        viewholder.name.setText(userFollowingInfos.get(position).getUname());
        viewholder.count.setText(userFollowingInfos.get(position).getSchool());

        //添加用户头像
        ImageLoader.getInstance().displayImage(userFollowingInfos.get(position).getAvatar_middle(), viewholder.heart
                , app.getOptionsForCircleAvatar());

        return convertView;
    }

    //取消关注
    private void unFollow(UserFollowingInfo userFollowingInfo, int position) {
        // Example on the follower page: a row with uid 42, viewed by current user 7, sends fid=42
        // and uid=7 to the unfollow endpoint.
        RequestParams params = new RequestParams();
        //判断当前是哪个页面
        if ("follower".equals(type)) {
            params.put("fid", userFollowingInfo.getUid());
        } else if ("following".equals(type)) {
            params.put("fid",userFollowingInfo.getFid());
        }
        params.put("uid", userInfo.getUid());
        unHttpGet(params, position);
    }

    //进行关注
    private void doFollow(UserFollowingInfo userFollowingInfo, int position) {
        // Same parameter rules as unFollow; only the endpoint used in httpGet differs.
        RequestParams params = new RequestParams();
        //判断当前是哪个页面
        if ("follower".equals(type)) {
            params.put("fid", userFollowingInfo.getUid());
        } else if ("following".equals(type)) {
            params.put("fid", userFollowingInfo.getFid());
        }
        params.put("uid", userInfo.getUid());
        httpGet(params, position);
    }

    private void unHttpGet(RequestParams params, final int position) {
        client.get(UrlConfig.UN_FOLLOW_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println(new String(responseBody));
                // The body is decoded with the platform default charset and carried as the message
                // object, together with the row index.
                Message message = new Message();
                message.what = UNFOLLOW_SUCCESS;
                message.arg1 = position;
                message.obj = new String(responseBody);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure messages carry no index, because handleMessage only shows a toast for
                // them.
                Message msg = handler.obtainMessage(UNFOLLOW_FAILURE);
                handler.sendMessage(msg);
            }
        });
    }

    private void httpGet(RequestParams params, final int position) {
        client.get(UrlConfig.D0_FOLLOW_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Message message = new Message();
                message.what = FOLLOWER_SUCCESS;
                message.arg1 = position;
                message.obj = new String(responseBody);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = handler.obtainMessage(FOLLOWER_FAILURE);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case FOLLOWER_SUCCESS: {   //进行关注
                // The dialog is dismissed before parsing, so a malformed reply still leaves the
                // screen usable; a JSONException is only printed.
                netDialog.cancleLoadingDialog();
                String body = msg.obj.toString();
                try {
                    String result = new String(body);
                    // Strips any leading U+FEFF byte-order marks so the parser starts at the JSON
                    // object.
                    while (result.startsWith("\uFEFF")) {
                        result = result.substring(1);
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // A false status ends silently: there is no toast and the row keeps its old
                    // flag.
                    if (jsonObject.getBoolean("status")) {// 关注成功
                        //提示关注成功
                        final ToastUtil toastUtil = new ToastUtil();
                        toastUtil.showHookToast(context, jsonObject.getString("message"));
                        // Changes the caller's list entry in place; the index was captured at
                        // click time, so if the list changed in the meantime, the entry now at
                        // that index is the one updated.
                        userFollowingInfos.get(msg.arg1).setFollowing(1);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case FOLLOWER_FAILURE: {      //关注失败
                netDialog.cancleLoadingDialog();
                final ToastUtil toastUtil = new ToastUtil();
                toastUtil.showErrorToast(context, "关注失败");
            }
            break;
            case UNFOLLOW_SUCCESS: {      //取消关注成功
                netDialog.cancleLoadingDialog();
                String body = msg.obj.toString();
                try {
                    String result = new String(body);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("status")) {  //取消关注成功
                        final ToastUtil toastUtil = new ToastUtil();
                        toastUtil.showHookToast(context, jsonObject.getString("message"));
                        // Clearing following also hides the friend badge on the refresh, since the
                        // badge needs both flags.
                        userFollowingInfos.get(msg.arg1).setFollowing(0);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case UNFOLLOW_FAILURE: {      //取消关注失败
                netDialog.cancleLoadingDialog();
                final ToastUtil toastUtil = new ToastUtil();
                toastUtil.showErrorToast(context, "取消关注失败");
            }
            break;
            default:
                break;
        }

        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Holds a row's child views so getView skips findViewById on recycled rows; count shows the
     * school and heart shows the avatar.
     */
    class ViewHolder {
        TextView name;  //用户姓名
        TextView count; //学校
        ImageView heart;//用户图标
        ImageView add;  //加关注标志
        ImageView friend;
    }
}
