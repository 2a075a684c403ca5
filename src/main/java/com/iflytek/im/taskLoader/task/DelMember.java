/*
 * Removes members from a group with a GroupOperate set IQ of type 2, in the same shape as
 * AddMember. A progress dialog is shown on the main thread, and a result of "1" sends SUCCESS to
 * the callback and then dismisses the dialog. A null reply or any other result shows a toast that
 * also clears the dialog. The key is the bare class name, so a DelMember submitted while another
 * holds the lock is dropped, whatever the group.
 */
package com.iflytek.im.taskLoader.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupOperateVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class DelMember implements KeyGenerator, Runnable {

    public static final int SUCCESS = 10092;

    private static final String TAG = DelMember.class.getSimpleName();

    private String mTeamId;

    private List<GroupMemberVO> mRemoveMembers = null;

    private ProgressDialog mDoingDialog = null;

    /**
     * A weak FragmentActivity, needed for the dialog's fragment manager; run does nothing once it
     * is collected.
     */
    private WeakReference<FragmentActivity> mContextRef = null;

    private Handler mHandler = null;

    public DelMember(FragmentActivity activity, String teamId, List<GroupMemberVO> removeMembers, Handler.Callback callback) {
        // Main-looper handler, so SUCCESS, the dialog and the toasts are all handled on the main
        // thread.
        mHandler = new Handler(Looper.getMainLooper(), callback);
        mContextRef = new WeakReference<FragmentActivity>(activity);
        mRemoveMembers = removeMembers;
        mTeamId = MyXMPPStringUtils.completeGroupId(teamId);
    }

    @Override
    public String genKey() {
        return TAG;
    }

    @Override
    public void run() {
        final FragmentActivity ctx = mContextRef.get();
        if (null != ctx) {
            // Shown through a post, so the show is queued ahead of any later dismiss on the same
            // handler.
            if (null == mDoingDialog) {
                mDoingDialog = ProgressDialog.newInstance(R.string.group_deling);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDoingDialog.show(ctx.getSupportFragmentManager(), "delmember");
                    }
                });
            }

            // The id, already passed through completeGroupId, is completed again against the
            // service name and kept in the field.
            mTeamId = MyXMPPStringUtils.completeJidFrom(mTeamId, AppConfig.getServiceName());

            final List<String> userNames = new ArrayList<String>();
            for (GroupMemberVO member: mRemoveMembers) {
                // Only each member's local part goes into the request.
                String userName = MyXMPPStringUtils.parseLocalpart(member.getUserName());
                userNames.add(userName);
            }

            GroupOperate operate = new GroupOperate();
            operate.setType(IQ.Type.set);

            GroupOperateVO operateVO = new GroupOperateVO();
            // 2: remove members
            operateVO.setType(2);
            operateVO.setGroupCode(mTeamId);
            operateVO.setUserNames(userNames);

            operate.setGroupOperateVO(operateVO);

            // A null reply is reported as a timeout.
            GroupOperate remote = (GroupOperate) XMPPConnectionController.getInstance().sendIQAndReply(operate);
            if (null == remote) {
                toast(R.string.operate_timeout);
            } else {
                String responseCode = remote.getResult();
                // Any result other than exactly "1" counts as failure.
                if (!TextUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                    mHandler.sendEmptyMessage(SUCCESS);
                    // Posted after SUCCESS on the same handler, so the callback gets the message
                    // before the dialog is dismissed.
                    dismissDialog();
                } else {
                    toast(R.string.remove_member_fail);
                }
            }
        }
    }

    private void dismissDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mDoingDialog) {
                    mDoingDialog.dismissAllowingStateLoss();
                    mDoingDialog = null;
                }
            }
        });
    }

    /**
     * Shows the text and clears the dialog in one main-thread post, so every failure path in run
     * leaves no dialog open.
     */
    private void toast(final int resId) {
        final Activity ctx = mContextRef.get();
        if (null != ctx) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
                    if (null != mDoingDialog) {
                        mDoingDialog.dismissAllowingStateLoss();
                        mDoingDialog = null;
                    }
                }
            });
        }
    }

}
