/*
 * Removes the current user from a group. It shows a progress dialog and sends a set-type
 * GroupOperate of operation type 2 naming the user. On a "1" result it deletes the group, its
 * session and its messages locally, then sends SUCCESS to the callback. A missing reply or any
 * other result shows a toast instead, and the toast helper also closes the dialog.
 */
package com.iflytek.im.taskLoader.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.GroupOperateVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class QuitGroup implements KeyGenerator, Runnable {
    public static final int SUCCESS = 10094;
    private static final String TAG = QuitGroup.class.getSimpleName();
    /**
     * Created on the worker thread, shown and cleared only in runnables posted to the main thread.
     */
    private ProgressDialog mDoingDialog = null;
    private WeakReference<FragmentActivity> mContextRef = null;
    private Handler mHandler;

    private String mTeamId;

    public QuitGroup(FragmentActivity context, String teamId, Handler.Callback callback) {
        mContextRef = new WeakReference<>(context);
        mHandler = new Handler(Looper.getMainLooper(), callback);
        // Completed once so the request and all three local deletions use the same id.
        mTeamId = MyXMPPStringUtils.completeGroupId(teamId);
    }

    @Override
    public String genKey() {
        return TAG;
    }

    @Override
    public void run() {
        final FragmentActivity ctx = mContextRef.get();
        if (ctx == null) return;

        /** 展现退出群组进度框 **/
        if (mDoingDialog == null) {
            mDoingDialog = ProgressDialog.newInstance(R.string.group_quiting);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDoingDialog.show(ctx.getSupportFragmentManager(), "gquiting");
                }
            });
        }

        // The request names only this user, by the local part of the user name stored in
        // UserConfig.
        List<String> usernames = new ArrayList<>();
        String myself = UserConfig.getUserName();
        usernames.add(MyXMPPStringUtils.parseLocalpart(myself));

        GroupOperate iq = new GroupOperate();
        iq.setType(IQ.Type.set);
        GroupOperateVO vo = new GroupOperateVO();
        vo.setType(2);
        vo.setUserNames(usernames);
        vo.setGroupCode(mTeamId);
        iq.setGroupOperateVO(vo);

        iq = (GroupOperate) XMPPConnectionController.getInstance().sendIQAndReply(iq);

        if (iq == null) {
            // A null reply is reported to the user as a timeout.
            toast(R.string.operate_timeout);
        } else {
            String result = iq.getResult();
            if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                //从数据库中删除群组信息
                TeamHelper helper = new TeamHelper(ctx);
                // Local cleanup runs only after the server confirmed with "1", removing the team
                // row, the session entry and the stored group messages in that order.
                helper.deleteTeam(mTeamId);
                helper.recycle();
                // 删除会话表中该会话
                SessionHelper.getInstance().deleteSession(mTeamId);
                // 删除群消息表中该群消息
                ChatHelper.getInstance().clearGroupMsg(mTeamId);

                // SUCCESS is queued before the dismiss runnable, so the callback may run while the
                // dialog is still showing.
                mHandler.sendEmptyMessage(SUCCESS);
                dismissDialog();
            } else {
                toast(R.string.group_quit_fail);
            }
        }
    }

    private void dismissDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDoingDialog != null) {
                    mDoingDialog.dismissAllowingStateLoss();
                    mDoingDialog = null;
                }
            }
        });
    }

    /**
     * Takes a string resource id and, like Login's helper, dismisses the dialog in the same posted
     * runnable.
     */
    private void toast(final int resId) {
        final Activity ctx = mContextRef.get();
        if (ctx != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
                    if (mDoingDialog != null) {
                        mDoingDialog.dismissAllowingStateLoss();
                        mDoingDialog = null;
                    }
                }
            });
        }
    }
}
