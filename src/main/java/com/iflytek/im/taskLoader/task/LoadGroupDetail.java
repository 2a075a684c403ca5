/*
 * Fetches one group's details with a GroupOperate get request, stores the decoded result, and
 * posts it to a callback on the main thread. The constructor completes the group id and opens a
 * TeamHelper. run() performs the request, recycles the helper, then posts LOADOVER with the
 * GroupVO, or LOADNULL when nothing came back or the Context was collected. The helper is opened
 * once and recycled in run(), so each instance is built for a single run.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.GroupOperateVO;
import com.iflytek.im.vo.GroupVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.util.XmppStringUtils;

public class LoadGroupDetail implements Runnable, KeyGenerator {
    public static final int LOADOVER = 10099;
    public static final int LOADNULL = 10100;

    private static final String TAG = LoadGroupDetail.class.getSimpleName();

    private WeakReference<Context> mContextRef = null;

    private Handler mHandler;

    private String mTeamId;
    /**
     * Opened in the constructor and recycled in run() right after loadGroupDetail() returns.
     */
    private TeamHelper mTeamHelper;

    public LoadGroupDetail(Context context, String id, Handler.Callback callback) {
        mContextRef = new WeakReference<Context>(context);
        // The group id is completed here. genKey() includes it, so tasks for different groups get
        // different keys.
        mTeamId = MyXMPPStringUtils.completeGroupId(id);
        mHandler = new Handler(Looper.getMainLooper(), callback);
        mTeamHelper = new TeamHelper(context);
    }

    @Override
    public String genKey() {
        return TAG + mTeamId;
    }

    private GroupVO loadGroupDetail() {
        GroupVO groupVO = null;
        // The bare JID of the completed id is sent as the group code.
        String roomCode = XmppStringUtils.parseBareJid(mTeamId);
        GroupOperate iq = new GroupOperate();
        iq.setType(IQ.Type.get);
        GroupOperateVO groupOperateVO = new GroupOperateVO();
        groupOperateVO.setGroupCode(roomCode);
        iq.setGroupOperateVO(groupOperateVO);
        try {
            iq = (GroupOperate) XMPPConnectionController.getInstance().sendIQAndReply(iq);
            if (iq != null) {
                String result = iq.getResult();
                // A literal "null" body counts as no result, as does an empty one. Either way the
                // method returns null.
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    groupVO = new Gson().fromJson(result, GroupVO.class);
                    mTeamHelper.insert(groupVO, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupVO;
    }

    @Override
    public void run() {
        GroupVO groupVO = loadGroupDetail();
        mTeamHelper.recycle();
        if (null == groupVO) {
            mHandler.sendEmptyMessage(LOADNULL);
        } else {
            // The Context is checked only after the request and the database insert. A collected
            // Context turns a loaded group into LOADNULL.
            Context context = mContextRef.get();
            if (null != context) {
                mHandler.obtainMessage(LOADOVER, groupVO).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(LOADNULL);
            }
        }
    }
}
