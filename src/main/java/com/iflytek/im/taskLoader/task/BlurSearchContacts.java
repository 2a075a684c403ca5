/*
 * Runs on a worker thread. It sends a search IQ with the keyword and waits for the reply. It then
 * gives each returned user a relationship based on the local contact and new-friend tables, and
 * posts the list. The Handler is bound to the main looper, so the callback always runs on the UI
 * thread. genKey joins the class name and the keyword, so the same search always gets the same
 * key.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.smack.user.IQUserList;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import org.jivesoftware.smack.packet.IQ;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 按账号或姓名模糊查找用户（iflytek:iq:searchuser）。找到的用户按本地联系人表和新的朋友表标上关系，
 * 发 LOADOVER（List&lt;UserDetailVO&gt;）；没有回复或一个也没找到发 LOADNULL。
 */
public class BlurSearchContacts implements Runnable, KeyGenerator {

    public static final int LOADOVER = 78965;
    public static final int LOADNULL = 78966;

    private static final String TAG = BlurSearchContacts.class.getSimpleName();
    private Handler mHandler = null;
    /**
     * A weak reference, so a pending search does not keep the Context alive. If it has been
     * cleared before run, no search is sent and LOADNULL is posted.
     */
    private WeakReference<Context> mContextRef = null;
    private String mKeyword;

    public BlurSearchContacts(Context context, String completeJid, Handler.Callback callback) {
        mContextRef = new WeakReference<Context>(context);
        mKeyword = completeJid;
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        return TAG + mKeyword;
    }

    @Override
    public void run() {
        Context ctx = mContextRef.get();
        List<UserDetailVO> users = ctx == null ? null : searchUsers();
        if (users == null || users.isEmpty()) {
            mHandler.sendEmptyMessage(LOADNULL);
            return;
        }
        /* 与数据库表中数据对比，同 RecommendFriends */
        List<UserDetailVO> fixUsers = new ArrayList<UserDetailVO>();
        ContactHelper contactHelper = new ContactHelper(ctx);
        NewFriendHelper newFriendHelper = new NewFriendHelper(ctx);
        for (UserDetailVO vo : users) {
            // When a user name is present, the jid is reset from getLocalPart before the table
            // lookups below use it.
            if (vo.getUserName() != null) {
                vo.setJid(vo.getLocalPart());
            }
            UserDetailVO contactVO = contactHelper.query(vo.getJid());
            vo.setFrom(1);
            // Relationship rules: a user not in contacts gets 3. A contact with a new-friend row
            // takes that row's value. Any other contact keeps its stored value, except that 2
            // becomes 3. Example: a contact stored as 2 with no new-friend row shows 3, and one
            // stored as 1 shows 1.
            if (contactVO == null) {
                vo.setRelationship(3);
            } else {
                UserDetailVO newFriendVO = newFriendHelper.query(vo.getJid());
                if (newFriendVO != null) {
                    vo.setRelationship(newFriendVO.getRelationship());
                } else {
                    int orignal = contactVO.getRelationship();
                    vo.setRelationship(orignal == 2 ? 3 : orignal);
                }
            }
            fixUsers.add(vo);
        }
        // Both helpers are released before the message is posted. The message object is the
        // labelled list itself.
        contactHelper.recycle();
        newFriendHelper.recycle();
        mHandler.obtainMessage(LOADOVER, fixUsers).sendToTarget();
    }

    private List<UserDetailVO> searchUsers() {
        // The reply comes back from this call. Any reply that is not an IQUserList, null included,
        // gives null and so leads to LOADNULL.
        IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(new IQUserList(mKeyword));
        if (iq instanceof IQUserList) {
            return ((IQUserList) iq).getUserList();
        }
        return null;
    }
}
