/*
 * Adds a contact with a roster set IQ, then either accepts a request or sends one, depending on
 * mPositive. With mPositive false it sends a subscribed presence and sets the new-friend relation
 * to 1. With it true it finds the user's details locally or on the server, stores the contact with
 * relationship 4, sends a subscribe presence and inserts a new-friend record. Success goes to
 * mHandler as SUCCESS, and failures become toasts on the main looper. The key built from the full
 * JID makes the pool drop a second request for the same contact while one runs.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class AddFriend implements Runnable, KeyGenerator {

    public static final int SUCCESS = 8765;

    private static final String TAG = AddFriend.class.getSimpleName();

    private boolean mPositive;

    private String mAddParticipantId;

    /**
     * The application context is held weakly, and run does nothing once it has been collected.
     */
    private WeakReference<Context> mContextRef = null;

    /**
     * Built on the constructing thread's Looper, so that thread must have one and SUCCESS is
     * delivered there. With the short constructor's null callback the message reaches Handler's
     * empty handleMessage.
     */
    private Handler mHandler = null;

    public AddFriend(Context context, String addParticipantId, boolean positive) {
        this(context, addParticipantId, positive, null);
    }

    public AddFriend(Context context, String addParticipantId, boolean positive, Handler.Callback callback) {
        mPositive = positive;
        // Normalised to a full JID, which genKey, the roster item, the user-detail IQ and both
        // presences all use.
        mAddParticipantId = MyXMPPStringUtils.completeStandardJid(addParticipantId, AppConfig.getServiceName());
        mContextRef = new WeakReference<Context>(context.getApplicationContext());
        mHandler = new Handler(callback);
    }

    @Override
    public String genKey() {
        return TAG + mAddParticipantId;
    }

    /**
     * Posts the Toast to the main looper, so it can be called from whatever thread runs the task.
     * It does nothing once the context is gone.
     */
    private void toast(final String text) {
        final Context context = mContextRef.get();
        if (null != context) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Asks the server for the user's profile and returns null when sendIQAndReply gives no reply
     * or a reply of another type.
     */
    private UserDetailVO loadUserDetail() {
        UserDetailVO userDetail = null;
        IQUserDetail detail = new IQUserDetail(mAddParticipantId);
        IQ remote = XMPPConnectionController.getInstance().sendIQAndReply(detail);
        if (remote instanceof IQUserDetail) {
            detail = (IQUserDetail) remote;
        } else {
            detail = null;
        }

        if (null != detail) {
            userDetail = detail.getUserDetailContent();
        }
        return userDetail;
    }

    @Override
    public void run() {
        Context context = mContextRef.get();
        if (null != context) {
            RosterPacket rosterPacket = new RosterPacket();
            rosterPacket.setType(IQ.Type.set);
            rosterPacket.addRosterItem(new RosterPacket.Item(mAddParticipantId, null));

            final IQ result = XMPPConnectionController.getInstance().sendIQAndReply(rosterPacket);
            // Any reply other than a result-type IQ, including null, ends in the failure toast of
            // the outer else.
            if (null != result && result.getType() == IQ.Type.result) {
                if (!mPositive) {
                    Presence accessPacket = new Presence(Presence.Type.subscribed);
                    accessPacket.setTo(mAddParticipantId);
                    try {
                        XMPPConnectionController.getInstance().sendStanza(accessPacket);

                        NewFriendHelper helper = new NewFriendHelper(context);
                        helper.updateRelation(mAddParticipantId, 1);
                        helper.recycle();

                        mHandler.sendEmptyMessage(SUCCESS);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        toast(context.getString(R.string.user_add_fail));
                    }
                } else {
                    ContactHelper helper = new ContactHelper(context);
                    // The local contact table is checked first, and the server is asked only when
                    // no row exists.
                    UserDetailVO detailVO = helper.query(mAddParticipantId);
                    if (null == detailVO) {
                        detailVO = loadUserDetail();
                    }

                    // With no details from either source, the task toasts and stops without
                    // sending any presence.
                    if (null == detailVO) {
                        toast("服务器查找不到该用户");
                        helper.recycle();
                    } else {
                        Integer relation = detailVO.getRelationship();
                        // The row is rewritten only when its relationship is missing or not
                        // already 4.
                        if (null == relation || 4 != relation.intValue()) {
                            // 标记为申请加好友状态
                            detailVO.setRelationship(4);
                            helper.createOrUpdate(detailVO);
                        }
                        helper.recycle();

                        // The subscribe is sent after the contact row is saved. If sending fails,
                        // the row keeps relationship 4 but no new-friend record is inserted.
                        Presence subscribed = new Presence(Presence.Type.subscribe);
                        subscribed.setTo(mAddParticipantId);
                        try {
                            XMPPConnectionController.getInstance().sendStanza(subscribed);

                            NewFriendHelper newFriendHelper = new NewFriendHelper(context);
                            newFriendHelper.insert(detailVO);
                            newFriendHelper.recycle();

                            mHandler.sendEmptyMessage(SUCCESS);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                            toast(context.getString(R.string.user_add_fail));
                        }
                    }
                }
            } else {
                toast(context.getString(R.string.user_add_fail));
            }
        }
    }
}
