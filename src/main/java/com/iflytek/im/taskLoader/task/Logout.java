/*
 * Logs the user out. A progress dialog is shown and, on the main thread, the saved login is
 * cleared and the core service stopped. The XMPP session is then closed, and a separate thread
 * stops UnicExecutorPool and sends SUCCESS to the caller's callback.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.iflytek.im.R;
import com.iflytek.im.activity.LoginActivity;
import com.iflytek.im.config.ServerConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.taskLoader.UnicExecutorPool;

import java.lang.ref.WeakReference;

public class Logout implements Runnable, KeyGenerator {
    public final static int SUCCESS = 168;
    private static final String TAG = Logout.class.getSimpleName();

    private ProgressDialog mLogoutDialog = null;

    private WeakReference<FragmentActivity> mContextRef = null;
    private Handler mHandler = null;

    public Logout(FragmentActivity activity, Handler.Callback callback) {
        mContextRef = new WeakReference<FragmentActivity>(activity);
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        return TAG;
    }

    @Override
    public void run() {
        // This call only posts work to the main thread, so the config clearing and service stop
        // may run after logout() below has already begun.
        showDialogAndstopService();
        // logout() runs whether or not the activity is still alive, so the session closes even
        // when the step above returned early.
        XMPPConnectionController.getInstance().logout();
        // The pool is stopped from a new thread, so this run() returns without waiting for it.
        new Thread() {
            @Override
            public void run() {
                UnicExecutorPool.stop();
                // The dismiss is posted before SUCCESS is queued on the same handler, so the
                // callback runs after the dialog is gone.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLogoutDialog != null) {
                            mLogoutDialog.dismissAllowingStateLoss();
                            mLogoutDialog = null;
                        }
                    }
                });
                mHandler.sendEmptyMessage(SUCCESS);
            }
        }.start();
    }

    private void showDialogAndstopService() {
        final FragmentActivity ctx = mContextRef.get();
        // When the activity is gone, the dialog, the config clearing and the service stop are all
        // skipped.
        if (ctx == null) return;
        if (mLogoutDialog == null) {
            mLogoutDialog = ProgressDialog.newInstance(R.string.logouting);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogoutDialog.show(ctx.getSupportFragmentManager(), "logouting");
                    UserConfig.logoutToClear();
                    ServerConfig.setPassword("");
                    final Intent intent = new Intent("com.iflytek.im.core_service");
                    // Limited to this app's package, matching the intent Login uses to start the
                    // service.
                    intent.setPackage(ctx.getPackageName());
                    ctx.stopService(intent);
                }
            });
        }
    }

    private void naviToLogin() {
        final FragmentActivity ctx = mContextRef.get();
        if (ctx == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLogoutDialog != null) {
                    mLogoutDialog.dismissAllowingStateLoss();
                    mLogoutDialog = null;
                }
                LoginActivity.launch(ctx);
                ctx.finish();
            }
        });
    }
}
