/*
 * Base class for logged-in screens. While a screen is in the foreground, it listens for a local
 * kick-out broadcast. When the broadcast arrives, it shows a notice and runs a Logout task in the
 * shared pool. When the task reports success through LogoutCallback, it opens the login screen in
 * a fresh task and finishes itself. Because registration follows onResume and onPause, a paused
 * screen misses the broadcast.
 */
package com.iflytek.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Logout;

import java.lang.ref.WeakReference;

/**
 * 登录后的界面的基类：同一账号在别处登录时（本地广播 com.iflytek.im.kickout），
 * 提示后退出登录并回到 IM 登录界面。只有前台的界面响应。
 */
public class KickOutActivity extends BaseActivity {

    public static final String ACTION_KICKOUT = "com.iflytek.im.kickout";

    /**
     * Kept in a field so that the same instance is both registered and unregistered.
     */
    private BroadcastReceiver mKickOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            kickOut();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. The receiver is scoped to this app's local
        // broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mKickOutReceiver, new IntentFilter(ACTION_KICKOUT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mKickOutReceiver);
        super.onPause();
    }

    /**
     * 被挤下线：提示，退出登录，回到登录界面
     */
    protected void kickOut() {
        Toast.makeText(this, R.string.login_conflict, Toast.LENGTH_SHORT).show();
        // The logout runs off the main thread. What follows it is decided in the callback.
        UnicExecutorPool.getInstance().submit(new Logout(this, new LogoutCallback(this)));
    }

    /**
     * Static, with a weak reference, so the pending logout task does not keep a finished activity
     * in memory.
     */
    private static class LogoutCallback implements Handler.Callback {
        private WeakReference<FragmentActivity> mContextRef;

        LogoutCallback(FragmentActivity context) {
            mContextRef = new WeakReference<FragmentActivity>(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            FragmentActivity context = mContextRef.get();
            // Does nothing if the activity is already gone or the logout did not report success.
            if (context != null && msg.what == Logout.SUCCESS) {
                // 登录后的界面都不再留在登录界面之下
                context.startActivity(new Intent(context, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // NEW_TASK together with CLEAR_TASK already drops the old back stack, so this
                // finish only ends the current instance.
                context.finish();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }
}
