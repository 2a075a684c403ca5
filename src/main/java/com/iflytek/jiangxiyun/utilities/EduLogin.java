/*
 * A Runnable that stores the credentials in the shared MyConnectionConfiguration, runs an IM Login
 * task and reacts to its result message. Success marks the account, notifies the handler and
 * replaces the current activity with the home screen. Any listed failure code notifies the handler
 * and, only in auto mode, replaces the activity with the login screen. The context must be a
 * FragmentActivity, since it is cast both for Login and for finish.
 */
package com.iflytek.jiangxiyun.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.taskLoader.task.Login;

/**
 * 非学生用户登录教育云后，用同一账号登录即时通讯（IM 模块自己的 Login 任务），
 * 成功后进入主页（HomepageView2）；给了 handler 时回报 17（成功）或 18（失败），调用方据此关闭等待框。
 * auto 为启动页的自动登录：失败时转到登录界面。
 */
public class EduLogin implements Runnable, KeyGenerator {

    public static final int IM_LOGIN_OK = 17;
    public static final int IM_LOGIN_FAIL = 18;

    /**
     * Activities are started by class name strings, so renaming either class breaks these launches
     * at run time, not at compile time.
     */
    private static final String HOME_ACTIVITY = "com.iflytek.jiangxiyun.views.HomepageView2";
    private static final String LOGIN_ACTIVITY = "com.iflytek.jiangxiyun.views.LoginActivity";

    private final Context mContext;
    private final String mLogin;
    private final String mPassword;
    private final boolean mAuto;
    private final Handler mHandler;

    public EduLogin(Context context, String login, String password, boolean auto, Handler handler) {
        mContext = context;
        mLogin = login;
        mPassword = password;
        mAuto = auto;
        mHandler = handler;
    }

    @Override
    public String genKey() {
        // The key is the constant class name, so every EduLogin instance yields the same key,
        // "EduLogin".
        return EduLogin.class.getSimpleName();
    }

    @Override
    public void run() {
        MyConnectionConfiguration config = MyConnectionConfiguration.getInstance();
        config.setLoginInfo(mLogin, mPassword);
        // 在本线程里执行登录任务，结果由回调在主线程处理；失败时 Login 提示原因；
        // 登录界面有自己的等待框，启动页用 Login 的
        new Login((FragmentActivity) mContext, config, true, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case Login.LOAD_SUCCESS:
                        onLogined();
                        break;
                    case Login.UNCONNECTED:
                    case Login.UNAUTHORIZED:
                    case Login.FAILED:
                    case Login.LOAD_GROUP_FAIL:
                    case Login.LOAD_ME_FAIL:
                        onFailed();
                        break;
                    default:
                        break;
                }
                // Returning false reports the message as not fully handled by this callback.
                return false;
            }
        }).showDialog(mAuto).run();
    }

    private void onLogined() {
        // 下次启动自动登录
        mContext.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("hasLogined", true).commit();
        // commit above writes synchronously, so the flag is saved before anything else happens.
        // The handler then hears success before the home activity is started.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(IM_LOGIN_OK);
        }
        Intent intent = new Intent();
        intent.setClassName(mContext, HOME_ACTIVITY);
        intent.putExtras(new Bundle());
        mContext.startActivity(intent);
        ((FragmentActivity) mContext).finish();
    }

    private void onFailed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(IM_LOGIN_FAIL);
        }
        // Outside auto mode a failure leaves the current screen open, and only the handler learns
        // of it.
        if (mAuto) {
            Intent intent = new Intent();
            intent.setClassName(mContext, LOGIN_ACTIVITY);
            mContext.startActivity(intent);
            ((FragmentActivity) mContext).finish();
        }
    }
}
