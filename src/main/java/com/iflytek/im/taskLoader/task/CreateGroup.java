/*
 * Opens a conversation with the chosen members. When no other user, or only one, is chosen, it
 * skips the server and sends TALK_WITH with arg1 1 and a single member. Otherwise it creates a
 * group with a GroupOperate set IQ of type 0 and takes the server's result string as the new
 * group's id. The group and its members, current user included, are stored through TeamHelper.
 * TALK_WITH with arg1 2 then carries an entry built from that id. A progress dialog is shown
 * meanwhile and cleared by toast or dismissDialog.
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
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupOperateVO;
import com.iflytek.im.vo.GroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class CreateGroup implements Runnable, KeyGenerator {

    /**
     * One message code for both outcomes: arg1 is 1 for a single member and 2 for a new group,
     * with obj holding that member or the group entry.
     */
    public static final int TALK_WITH = 10088;

    private static final String TAG = CreateGroup.class.getSimpleName();

    private List<GroupMemberVO> mMemberList = null;

    private ProgressDialog mDoingDialog = null;

    private WeakReference<FragmentActivity> mContextRef = null;

    private Handler mHandler = null;

    public CreateGroup(FragmentActivity context, List<GroupMemberVO> memberList, Handler.Callback callback) {
        // Copied so that later changes to the caller's list do not reach the task; a null list
        // throws here.
        mMemberList = new ArrayList<GroupMemberVO>(memberList);
        mHandler = new Handler(Looper.getMainLooper(), callback);
        mContextRef = new WeakReference<FragmentActivity>(context);
    }

    @Override
    public String genKey() {
        return TAG;
    }

    @Override
    public void run() {
        final FragmentActivity ctx = mContextRef.get();
        if (null != ctx) {
            if (null != mMemberList && !mMemberList.isEmpty()) {
                if (null == mDoingDialog) {
                    mDoingDialog = ProgressDialog.newInstance(R.string.group_creating);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDoingDialog.show(ctx.getSupportFragmentManager(), "gcreating");
                        }
                    });
                }

                // Local part of the current user, used to leave them out of the request and to add
                // them afterwards as admin and member.
                String self = MyXMPPStringUtils.parseLocalpart(UserConfig.getUserName());

                List<String> userNames = new ArrayList<String>();

                List<GroupMemberVO> membersVO = new ArrayList<GroupMemberVO>();
                for (GroupMemberVO vo: mMemberList) {
                    String userName = vo.getUserName();
                    userName = MyXMPPStringUtils.parseLocalpart(userName);

                    // membersVO keeps every chosen member, self included, while userNames gets
                    // only the others.
                    membersVO.add(new GroupMemberVO(userName));

                    if (!self.equals(userName)) {
                        userNames.add(userName);
                    }
                }

                int size = userNames.size();
                // Example: members [self] give size 0, so the first member, the current user, is
                // sent.
                if (size == 0) {
                    mHandler.obtainMessage(TALK_WITH, 1, 0, mMemberList.get(0)).sendToTarget();
                    dismissDialog();
                    return;
                }

                // Example: [self, a] sends a as the second entry, while [a, self] or [a] sends a
                // as the first entry.
                if (size == 1) {
                    GroupMemberVO vo = mMemberList.get(0);
                    if (self.equals(MyXMPPStringUtils.parseLocalpart(vo.getUserName()))) {
                        mHandler.obtainMessage(TALK_WITH, 1, 0, mMemberList.get(1)).sendToTarget();
                    } else {
                        mHandler.obtainMessage(TALK_WITH, 1, 0, vo).sendToTarget();
                    }
                    dismissDialog();
                    return;
                }

                GroupOperate operate = new GroupOperate();
                operate.setType(IQ.Type.set);

                GroupOperateVO groupSetVO = new GroupOperateVO();
                // 0: create group
                groupSetVO.setType(0);
                groupSetVO.setUserNames(userNames);

                operate.setGroupOperateVO(groupSetVO);

                Object reply = XMPPConnectionController.getInstance().sendIQAndReply(operate);
                // A null reply is reported as a timeout, and a reply of another type as a failure.
                GroupOperate remote = reply instanceof GroupOperate ? (GroupOperate) reply : null;
                if (null == reply) {
                    toast(R.string.group_create_timeout);
                } else if (null == remote) {
                    toast(R.string.group_create_fail);
                } else {
                    String result = remote.getResult();
                    // The literal string "null" is treated like an empty result.
                    if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                        TeamHelper helper = new TeamHelper(ctx);
                        GroupVO groupVO = new GroupVO(result);

                        // Equal sizes mean the current user was not among the chosen members. For
                        // example, [a, b] gives 2 and 2, so self is appended for 3, while [self,
                        // a, b] gives 2 and 3 and nothing is added.
                        if (size == membersVO.size()) {
                            membersVO.add(new GroupMemberVO(self));
                        }

                        groupVO.setGroupMemberVO(membersVO);
                        groupVO.setMemberSize(membersVO.size());
                        groupVO.setAdminId(self);

                        // Stored before the toast and TALK_WITH, so the group row exists by the
                        // time the callback receives the message.
                        helper.insert(groupVO, true);
                        helper.recycle();

                        toast(R.string.group_create_succ);

                        // The group is passed as a GroupMemberVO holding the group id and a
                        // default name built from the member count.
                        GroupMemberVO dummy = new GroupMemberVO(result, StringUtils.defaultGroupName(membersVO.size()));
                        mHandler.obtainMessage(TALK_WITH, 2, 0, dummy).sendToTarget();
                    } else {
                        toast(R.string.group_create_fail);
                    }
                }
            }
        }
    }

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

}
