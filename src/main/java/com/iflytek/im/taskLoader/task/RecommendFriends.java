/*
 * Fetches recommended users from the server and tags each with a relationship value derived from
 * the local contact and new-friend tables. The list is handed to the caller's callback as the obj
 * of a LOADOVER message. LOADNULL is sent instead when the context is gone, no reply came or the
 * list is empty.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.smack.user.IQRecommendFriends;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * @category 加载推荐联系人
 */
public class RecommendFriends implements Runnable, KeyGenerator {

    public static final int LOADOVER = 78922;
    public static final int LOADNULL = 78933;

    private static final String TAG = RecommendFriends.class.getSimpleName();
    private Handler mHandler = null;
    private WeakReference<Context> mContextRef = null;

    public RecommendFriends(Context context, Handler.Callback callback) {
        mContextRef = new WeakReference<Context>(context);
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        return TAG;
    }

    @Override
    public void run() {
        Context ctx = mContextRef.get();
        if (ctx == null) {
            mHandler.sendEmptyMessage(LOADNULL);
        } else {
            List<UserDetailVO> users = loadRecommendFriends();
            if (users != null && !users.isEmpty()) {

                /* 与数据库表中数据对比 */
                List<UserDetailVO> fixUsers = new ArrayList<UserDetailVO>();
                UserDetailVO contactVO, newFriendVO;
                ContactHelper contactHelper = new ContactHelper(ctx);
                NewFriendHelper newFriendHelper = new NewFriendHelper(ctx);
                for (UserDetailVO vo : users) {
                    // The JID is replaced by the local part only when a user name is present;
                    // otherwise the server's value is used for both lookups.
                    if (vo.getUserName() != null) {
                        vo.setJid(vo.getLocalPart());
                    }
                    contactVO = contactHelper.query(vo.getJid());
                    // Every entry is marked with from = 1, whatever its relationship.
                    vo.setFrom(1);

                    // Not in contacts gives 3; in contacts and in the new-friend table takes the
                    // new-friend value; in contacts only keeps its value, except that 2 becomes 3.
                    // A contact stored with 2 and no new-friend row is listed with 3, while one
                    // stored with 1 stays 1.
                    if (contactVO == null) {
                        /* todo：陌生人在好友表中就是空 */
                        vo.setRelationship(3);
                    } else {
                        newFriendVO = newFriendHelper.query(vo.getJid());
                        if (newFriendVO != null) {
                            vo.setRelationship(newFriendVO.getRelationship());
                        } else {
                            int orignal = contactVO.getRelationship();
                            /* todo:待确认好友还是陌生人 */
                            if (orignal == 2) {
                                orignal = 3;
                            }
                            vo.setRelationship(orignal);
                        }
                    }
                    fixUsers.add(vo);
                }
                // Both helpers are released once after the loop, not per entry.
                contactHelper.recycle();
                newFriendHelper.recycle();


                mHandler.obtainMessage(LOADOVER, fixUsers).sendToTarget();

            } else {
                mHandler.sendEmptyMessage(LOADNULL);
            }
        }
    }

    private List<UserDetailVO> loadRecommendFriends() {
        IQRecommendFriends packet = new IQRecommendFriends();
        IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(packet);
        if (iq != null) {
            // The reply is cast directly to IQRecommendFriends; its list may still be null or
            // empty, which run() reports as LOADNULL.
            packet = (IQRecommendFriends) iq;
            return packet.getUserList();
        } else {
            return null;
        }
    }
}
