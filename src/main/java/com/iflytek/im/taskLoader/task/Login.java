/*
 * Runs one login attempt on a worker thread and reports each stage to the caller's
 * Handler.Callback on the main looper. The constructor hands the config to the shared
 * XMPPConnectionController. run() then connects and logs in, and after a successful login fetches
 * the group list and the user's own details into the local database and config. A caller sees
 * START, then a login result code, and after SUCCESS one of LOAD_GROUP_FAIL, LOAD_ME_FAIL or
 * LOAD_SUCCESS. Dialog and toast work is always posted to the main thread.
 */
package com.iflytek.im.taskLoader.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.config.ServerConfig;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.smack.room.ListGroup;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.util.XmppStringUtils;

/**
 * @category 登录任务
 * 流程
 * 1、连接
 * 2、发送登录请求
 * 3、获取群组和个人详情
 */
public class Login implements Runnable, KeyGenerator {
    private final static String TAG = Login.class.getSimpleName();

    /**
     * UNCONNECTED through HAS_LOGINED double as the values the switch in run() expects back from
     * the controller's login(). The LOAD_ codes report the data loading that follows a successful
     * login.
     */
    public final static int UNCONNECTED = -1;
    public final static int UNAUTHORIZED = -2;
    public final static int START = -3;
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int HAS_LOGINED = 2;

    public final static int LOAD_GROUP_FAIL = 3;
    public static final int LOAD_ME_FAIL = 4;
    public final static int LOAD_SUCCESS = 5;
    /**
     * Weak so a queued task does not keep a finished activity alive; run() returns and toast()
     * does nothing once it has been cleared.
     */
    private WeakReference<FragmentActivity> mContextRef = null;
    private Handler mHandler = null;
    private ProgressDialog mLoginDialog = null;
    private MyConnectionConfiguration mConfig;
    private String mKeepPassword;
    private boolean mIsShowAlert;
    private boolean mShowDialog = true;

    private Class<? extends Activity> mClazz;

    /**
     * The singleton controller receives this config here, before run() calls connect() on that
     * same instance.
     */
    public Login(FragmentActivity context, MyConnectionConfiguration config, boolean isShowAlert, Handler.Callback callback) {
        XMPPConnectionController.getInstance().prepare(config);
        mConfig = config;
        mContextRef = new WeakReference<FragmentActivity>(context);
        mHandler = new Handler(Looper.getMainLooper(), callback);
        mKeepPassword = config.getPassword();
        mIsShowAlert = isShowAlert;
    }

    /** A screen with a waiting dialog of its own passes false: the alerts stay, the dialog is not shown. */
    public Login showDialog(boolean show) {
        mShowDialog = show;
        return this;
    }

    @Override
    public void run() {
        final FragmentActivity ctx = mContextRef.get();
        if (ctx == null) {
            return;
        }

        // START is sent only after the activity check, so a task whose activity is already gone
        // sends no message at all.
        mHandler.sendEmptyMessage(START);

        // The dialog needs both alerts on and showDialog left true; with mIsShowAlert false none
        // of the toasts appear either.
        if (mIsShowAlert && mShowDialog && mLoginDialog == null) {
            mLoginDialog = ProgressDialog.newInstance(R.string.logining);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoginDialog.show(ctx.getSupportFragmentManager(), "logouting");
                }
            });
        }

        // Stays UNCONNECTED when connect() fails, so a failed connection takes the same branch as
        // that login result.
        int resultMsg = UNCONNECTED;

        if (XMPPConnectionController.getInstance().connect()) {
            resultMsg = XMPPConnectionController.getInstance().login();
        }

        // A value from login() other than the five handled codes matches no case, so nothing
        // further is sent to the callback.
        switch (resultMsg) {
            case UNCONNECTED://网络连接问题
                // Each failure branch disconnects before reporting, and toast() also dismisses the
                // progress dialog.
                XMPPConnectionController.getInstance().disconnect();
                mHandler.sendEmptyMessage(UNCONNECTED);
                if (mIsShowAlert)
                    toast(ctx.getString(R.string.login_fail_unconnected));

                break;
            case UNAUTHORIZED://未授权，用户名或密码错误
                XMPPConnectionController.getInstance().disconnect();
                mHandler.sendEmptyMessage(UNAUTHORIZED);
                if (mIsShowAlert)
                    toast(ctx.getString(R.string.login_fail_unauthorized));

                break;
            case FAILED://未知原因，登录失败
                XMPPConnectionController.getInstance().disconnect();
                mHandler.sendEmptyMessage(FAILED);
                if (mIsShowAlert)
                    toast(ctx.getString(R.string.login_fail_failed));

                break;
            case SUCCESS: //登录成功
            // An already logged-in connection is reported with the same SUCCESS code and still
            // reloads groups and details.
            case HAS_LOGINED:
                mHandler.sendEmptyMessage(SUCCESS);

                String user = XMPPConnectionController.getInstance().getUser();
                ListGroup groupIq = new ListGroup();
                groupIq = (ListGroup) XMPPConnectionController.getInstance().sendIQAndReply(groupIq);
                if (groupIq == null) {
                    XMPPConnectionController.getInstance().disconnect();
                    mHandler.sendEmptyMessage(LOAD_GROUP_FAIL);
                    if (mIsShowAlert)
                        toast("登录失败,群组获取失败");

                } else {
                    String userName = MyXMPPStringUtils.parseLocalpart(user);
                    /** 将登录用户名和密码赋值给ServerConfig **/
                    ServerConfig.setUserName(userName);
                    ServerConfig.setPassword(mKeepPassword);

                    /** 保存登录信息到配置文件中 **/
                    UserConfig.loginToWrite(mConfig.getXMPPHost(), mConfig.getUploadHost(), mConfig.getDownloadHost(), userName);
                    TeamHelper helper = new TeamHelper(ctx);
                    // The team table is wiped and refilled from the reply, so groups no longer
                    // returned by the server disappear locally.
                    helper.deleteAll();
                    helper.quickInsert(groupIq.getListGroup());
                    helper.recycle();

                    IQUserDetail packet = new IQUserDetail(XmppStringUtils.parseBareJid(user));
                    IQ userIq = XMPPConnectionController.getInstance().sendIQAndReply(packet);

                    // instanceof also rejects a null reply, which lands in the LOAD_ME_FAIL
                    // branch; by then the groups and config written above are already stored.
                    if (userIq instanceof IQUserDetail) {
                        packet = (IQUserDetail) userIq;
                        if (packet != null) {
                            UserDetailVO vo = packet.getUserDetailContent();

                            ContactHelper mContactHelper = new ContactHelper(ctx);

                            UnicLog.v(TAG, "myDetail:" + vo);
                            // Without a show name the detail is not stored, yet the login still
                            // finishes with LOAD_SUCCESS.
                            if (vo != null && vo.getShowName() != null) {
                                vo.setJid(userName);
                                vo.setRelationship(5);//个人信息关系标识
                                mContactHelper.createOrUpdate(vo);
                                mContactHelper.recycle();
                                UserConfig.setMyInfoUpdateTime(System.currentTimeMillis());
                                UserConfig.setAcceptAsk(vo.getAcceptAsk());

                            }
                        }

                        // Dismissed here directly, since the success path shows no toast.
                        if (mIsShowAlert && mLoginDialog != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoginDialog != null) {
                                        mLoginDialog.dismissAllowingStateLoss();
                                        mLoginDialog = null;
                                    }
                                }
                            });
                        }

                        /** 登录后启动核心服务 **/
                        final Intent intent = new Intent();
                        intent.setAction("com.iflytek.im.core_service");
                        // Android 5.0 and later reject implicit intents in startService, so the
                        // action-only intent is limited to this app's package.
                        intent.setPackage(ctx.getPackageName());
                        ctx.startService(intent);

                        mHandler.sendEmptyMessage(LOAD_SUCCESS);
                    } else {
                        /** 登录失败 **/
                        XMPPConnectionController.getInstance().disconnect();
                        mHandler.sendEmptyMessage(LOAD_ME_FAIL);
                        if (mIsShowAlert)
                            toast("登录失败,个人详情获取失败");
                    }
                }

                break;
        }
    }

    /**
     * Shows the toast and closes the progress dialog in one posted runnable; nothing is posted
     * once the activity has been collected.
     */
    private void toast(final String text) {
        final Activity ctx = mContextRef.get();
        if (ctx != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                    if (mLoginDialog != null) {
                        mLoginDialog.dismissAllowingStateLoss();
                        mLoginDialog = null;
                    }
                }
            });
        }
    }

    /**
     * The key is the same for every Login, unlike SendReadRecepit and SetBlackList, which append
     * their target id.
     */
    @Override
    public String genKey() {
        return TAG;
    }
}
