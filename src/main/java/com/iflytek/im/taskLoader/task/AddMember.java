/*
 * Adds members to a group with a GroupOperate set IQ of type 1, showing a progress dialog on the
 * main thread while the request is pending. A reply whose result is "1" sends SUCCESS to the
 * callback and then dismisses the dialog. A null reply, a reply of another type or any other
 * result posts a toast that also clears the dialog. The key is the bare class name, so an
 * AddMember submitted while another holds the lock is dropped, whatever the group.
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

public class AddMember implements Runnable, KeyGenerator {

    public static final int SUCCESS = 10090;

    private static final String TAG = AddMember.class.getSimpleName();

    private String mTeamId;

    private List<GroupMemberVO> mAddMembers = null;

    private ProgressDialog mDoingDialog = null;

    /**
     * Kept as a FragmentActivity, weakly, because the dialog needs its support fragment manager.
     * run does nothing once it is collected.
     */
    private WeakReference<FragmentActivity> mContextRef = null;

    /**
     * Bound to the main looper, so the callback and all dialog and toast work run on the main
     * thread.
     */
    private Handler mHandler = null;

    public AddMember(FragmentActivity context, String teamId, List<GroupMemberVO> addMembers, Handler.Callback callback) {
        mHandler = new Handler(Looper.getMainLooper(), callback);
        mContextRef = new WeakReference<FragmentActivity>(context);
        mAddMembers = addMembers;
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
            // The dialog is created here on the running thread but shown only through a post.
            // Dismissals also go through the same handler's queue, so the show always runs before
            // any dismiss.
            if (null == mDoingDialog) {
                mDoingDialog = ProgressDialog.newInstance(R.string.group_adding);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDoingDialog.show(ctx.getSupportFragmentManager(), "addmember");
                    }
                });
            }

            // The id was already passed through completeGroupId in the constructor. It is
            // completed again against the service name and stored back in the field.
            mTeamId = MyXMPPStringUtils.completeJidFrom(mTeamId, AppConfig.getServiceName());

            final List<String> userNames = new ArrayList<String>();
            for (GroupMemberVO member: mAddMembers) {
                // Only the local part of each member's name goes into the request.
                String userName = MyXMPPStringUtils.parseLocalpart(member.getUserName());
                userNames.add(userName);
            }

            GroupOperate operate = new GroupOperate();
            operate.setType(IQ.Type.set);

            GroupOperateVO operateVO = new GroupOperateVO();
            // 1: add members
            operateVO.setType(1);
            operateVO.setGroupCode(mTeamId);
            operateVO.setUserNames(userNames);

            operate.setGroupOperateVO(operateVO);

            Object reply = XMPPConnectionController.getInstance().sendIQAndReply(operate);
            if (null == reply) {
                toast(R.string.operate_timeout);
            } else if (!(reply instanceof GroupOperate)) {
                toast(R.string.add_member_fail);
            } else {
                GroupOperate remote = (GroupOperate) reply;
                String responseCode = remote.getResult();
                // Only the exact result "1" counts as success.
                if (!TextUtils.isEmpty(responseCode) && "1".equals(responseCode)) {
                    mHandler.sendEmptyMessage(SUCCESS);
                    // Posted after the SUCCESS message on the same handler, so the callback sees
                    // the message before the dialog goes away.
                    dismissDialog();
                } else {
                    toast(R.string.add_member_fail);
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
     * Besides showing the text, clears the progress dialog, so every failure path in run leaves no
     * dialog open.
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
