/*
 * Renames a group on the server with a set-type GroupOperate request of operation type 3. Only
 * when the server answers "1" is the new name stored in the local team table; nothing is reported
 * back to the caller.
 */
package com.iflytek.im.taskLoader.task;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.GroupOperateVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;

public class ModifyGroupName implements Runnable, KeyGenerator {
    private static final String TAG = ModifyGroupName.class.getSimpleName();
    private WeakReference<FragmentActivity> mContextRef = null;
    private String mTeamId;
    private String mGroupName;

    public ModifyGroupName(FragmentActivity context, String teamId, String groupName) {
        mContextRef = new WeakReference<FragmentActivity>(context);
        // Completed once here so the request and the local update use the same group id.
        mTeamId = MyXMPPStringUtils.completeGroupId(teamId);
        mGroupName = groupName;
    }

    @Override
    public String genKey() {
        return TAG;
    }

    @Override
    public void run() {
        FragmentActivity ctx = mContextRef.get();
        if (ctx == null) {
            return;
        }

        GroupOperate iq = new GroupOperate();
        iq.setType(IQ.Type.set);
        GroupOperateVO vo = new GroupOperateVO();
        vo.setType(3);
        vo.setGroupCode(mTeamId);
        vo.setGroupName(mGroupName);

        iq.setGroupOperateVO(vo);
        iq = (GroupOperate) XMPPConnectionController.getInstance().sendIQAndReply(iq);

        if (iq != null) {
            String result = iq.getResult();
            // Any other result, or no reply at all, leaves the local name unchanged.
            if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                // run() returns before sending anything when the activity is gone, so this helper
                // always gets a live context.
                TeamHelper helper = new TeamHelper(ctx);
                helper.updateGroupName(mTeamId, mGroupName);
                helper.recycle();
            }
        }
    }
}
