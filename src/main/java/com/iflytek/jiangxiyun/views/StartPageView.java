/*
 * Splash screen that decides where to go after a one-second delay. init loads the saved login flag
 * and the users stored in the local database. The delayed LOGIN_DELAY message reaches
 * handleMessage, which either logs in again with the first stored user's account and password or
 * opens LoginActivity. After a successful login the user is cached in GlobalInfoCache. Role "学生"
 * then opens HomepageView2, and any other role runs IMInit, which submits an EduLogin task. A
 * failed request, a rejected login or an exception while handling the reply opens LoginActivity.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.androidsdk.common.PreferenceHelper;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.models.LoginInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.EduLogin;
import com.iflytek.utilities.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 开始页面
 */
public class StartPageView extends BaseActivity implements Handler.Callback {

    /**
     * Message code for the delayed check that handleMessage acts on.
     */
    private final static int LOGIN_DELAY = 1;

    private Handler handler;

    /**
     * Read from the "LoginInfo" preferences; together with a non-empty userList it turns on
     * automatic login.
     */
    private boolean hasLogined;
    private SharedPreferences sharedPreferences;
    private UserInfo userInfo;
    /**
     * Users loaded from DBUserManager; only the first entry is used for automatic login.
     */
    private List<UserInfo> userList;
    private EduApplication app;
    private AsyncHttpClient client;
    private LoginInfo loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_page_view);

        init();

        // Keeps the start page visible for 1000 ms before navigating; the handler used here is
        // created in init, so init must run first.
        handler.sendEmptyMessageDelayed(LOGIN_DELAY, 1000);
    }

    private void init() {
        app = (EduApplication) getApplicationContext();
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        PreferenceHelper preferenceHelper = new PreferenceHelper(this, "LoginInfo");
        hasLogined = preferenceHelper.getBoolean("hasLogined", false);
        userList = new ArrayList<UserInfo>();
        userList.addAll(DBUserManager.getInstance().query());
        client = app.getClient();
        // With no Looper argument the Handler binds to the current (main) thread, so the delayed
        // message runs handleMessage on the UI thread.
        handler = new Handler(this);
    }

    private void getLoginInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("account", userList.get(0).getLogin());
        requestParams.put("password", userList.get(0).getPassword());
        // The stored account and password are sent as query parameters of a GET request.
        client.get(StartPageView.this, "http://www.jxeduyun.com/EduSNS/login?", requestParams,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          byte[] arg2) {
                        try {
                            String json = new String(arg2, "utf-8");
                            loginInfo = JsonUtil.login(json);
                            // userInfo is set only when the message is "success"; the navigation
                            // below also requires status 200.
                            if ("success".equals(loginInfo.getMsg())) {
                                userInfo = JsonUtil.getUserInfo(loginInfo.getData());
                                userInfo.setPassword(userList.get(0).getPassword());
                                GlobalInfoCache.getInstance().setUserInfo(userInfo);
                            }
                            if (loginInfo != null) {
                                if (("success").equals(loginInfo.getMsg()) && loginInfo.getStatus() == 200) {
                                    Intent intent = new Intent();
                                    // Role "学生" opens HomepageView2 and closes this screen; other
                                    // roles continue through IMInit.
                                    if (userInfo.getRole().equals("学生")) {
                                        intent.setClass(StartPageView.this, HomepageView2.class);
                                        Bundle bundle = new Bundle();
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        IMInit();
                                    }
                                } else {
                                    // Shows the server's message, then falls back to manual login.
                                    Toast.makeText(StartPageView.this,
                                            loginInfo.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                    launchLoginActivity();
                                }
                            }
                        } catch (Exception e) {
                            // Also reached when loginInfo is null, because the getMsg check above
                            // then throws.
                            Toast.makeText(StartPageView.this,
                                    "联网失败", Toast.LENGTH_SHORT).show();
                            launchLoginActivity();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          byte[] arg2, Throwable arg3) {
                        Toast.makeText(StartPageView.this,
                                "联网失败", Toast.LENGTH_SHORT).show();
                        launchLoginActivity();
                    }
                });
    }

    /**
     * Rechecks the IM host, file host and ports in AppConfig and writes back any value the checks
     * find changed. It then submits EduLogin with the logged-in user's account and password to
     * UnicExecutorPool. It relies on userInfo having been set by a successful login.
     */
    public void IMInit() {

        String Host = AppConfig.getXMPPHost();

        if (!TextUtils.isEmpty(Host)) {
            if (!Host.equals(AppConfig.getXMPPHost()))
                AppConfig.setXMPPHost(Host);
        }
        String FileHost = AppConfig.getDownloadHost();
        if (!TextUtils.isEmpty(FileHost)) {
            if (!FileHost.equals(AppConfig.getDownloadHost())) {
                AppConfig.setDownloadHost(FileHost);
                // Download and upload use the same host.
                AppConfig.setUploadHost(FileHost);
            }
        }

        String portString = String.valueOf(AppConfig.getXMPPPort());
        if (!TextUtils.isEmpty(portString)) {
            if (!portString.equals(AppConfig.getXMPPPort())) {
                // Only text accepted by StringUtils.isNumeric is parsed.
                if (StringUtils.isNumeric(portString))
                    AppConfig.setXMPPPort(Integer.parseInt(portString));
            }
        }
        String portString2 = String.valueOf(AppConfig.getAuthPort());
        if (!TextUtils.isEmpty(portString2)) {
            if (!portString2.equals(AppConfig.getAuthPort())) {
                if (StringUtils.isNumeric(portString2))
                    AppConfig.setAuthPort(Integer.parseInt(portString2));
            }
        }
        UnicExecutorPool.getInstance().submit(
                new EduLogin(this, userInfo.getLogin(), userInfo.getPassword(), true, null));
    }

    /**
     * finish() removes the start page, so Back from the login screen does not return here.
     */
    private void launchLoginActivity() {
        startActivity(new Intent(StartPageView.this, LoginActivity.class));
        finish();
    }

    @Override
    public boolean handleMessage(Message arg0) {
        switch (arg0.what) {
            case LOGIN_DELAY:
                // Automatic login needs both the saved flag and at least one stored user.
                // getLoginInfo reads userList.get(0) and depends on this check.
                if (hasLogined && userList.size() != 0) {
                    getLoginInfo();
                } else {
                    startActivity(new Intent(StartPageView.this, LoginActivity.class));
                    finish();
                }
                break;
        }
        // Returning false lets Handler go on to its own handleMessage, which by default does
        // nothing.
        return false;
    }


}
