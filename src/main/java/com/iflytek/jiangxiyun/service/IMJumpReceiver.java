/*
 * Receives the two actions defined below and opens screens in this app, so another component can
 * jump into it. The friend-circle action opens MyDynamicActivity with the requested user account.
 * The resource-detail action opens ResourceDetailActivity with the resource id and the login of
 * the cached current user. Any other action is ignored.
 */
package com.iflytek.jiangxiyun.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.MyDynamicActivity;
import com.iflytek.jiangxiyun.views.ResourceDetailActivity;

/**
 * IM 跳转到我们客户端的广播接收者
 */
public class IMJumpReceiver extends BroadcastReceiver {

    //启动朋友圈的广播
    public static String ACTION_OPEN_FRIEND_CIRCLE = "action_open_friend_circle";

    //启动资源详情的广播
    public static String ACTION_OPEN_RESOURCE_DETAIL = "action_open_resource_detail";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_OPEN_FRIEND_CIRCLE.equals(action)) {
            //打开好友动态界面
            Intent circleIntent = new Intent(context, MyDynamicActivity.class);
            //获取需要打开的用户
            String userAccount = intent.getStringExtra("key_user_account");
            // The account extra is forwarded under the same key it arrived with, so the sender and
            // MyDynamicActivity share one key name.
            circleIntent.putExtra("key_user_account", userAccount);
            // A receiver's Context is not an Activity, and Android refuses to start an activity
            // from such a context without FLAG_ACTIVITY_NEW_TASK.
            circleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(circleIntent);
        } else if (ACTION_OPEN_RESOURCE_DETAIL.equals(action)) {
            //打开资源报道详情界面
            UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
            String resId = intent.getStringExtra("resId");
            Intent detailIntent = new Intent(context, ResourceDetailActivity.class);
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detailIntent.putExtra("resId", resId);
            // The login comes from GlobalInfoCache, not from the broadcast, so this branch relies
            // on a user already being cached in this process.
            detailIntent.putExtra("login", userInfo.getLogin());
            context.startActivity(detailIntent);
        }

    }

}
