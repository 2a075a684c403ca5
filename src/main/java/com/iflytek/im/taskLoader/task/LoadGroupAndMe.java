/*
 * Refreshes the locally stored group list and the signed-in user's own profile from the XMPP
 * server, then reports one result code to a callback on the main thread. The constructor turns the
 * user into a full JID and binds a Handler to the main looper. run() gets the weakly held Context
 * and, if it still exists, calls load(). load() first asks for the group list and replaces the
 * stored groups with it, then asks for the user's details and saves them as a contact. A missing
 * reply to either request disconnects the shared connection and gives a failure code. If the
 * Context has been collected, no message is sent.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.ListGroup;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.util.XmppStringUtils;

public class LoadGroupAndMe implements Runnable, KeyGenerator {
    /**
     * Result codes sent to the callback as msg.what. load() returns exactly one of them, and run()
     * forwards it unchanged.
     */
    public static final int LOAD_OVER = 11111;
    public static final int LOAD_GROUP_FAIL = 11112;
    public static final int LOAD_ME_FAIL = 11113;

    private static final String TAG = LoadGroupAndMe.class.getSimpleName();
    /**
     * Held weakly so a waiting task does not keep the Context alive. run() skips all work once the
     * reference is cleared.
     */
    private WeakReference<Context> mContextRef = null;

    private Handler mHandler;
    private String mUser;
    private String mPassword;

    public LoadGroupAndMe(Context contex, String user, String password,
                          Handler.Callback call) {
        mContextRef = new WeakReference<Context>(contex);
        // The bare user name is completed with the configured service name, so parseBareJid and
        // parseLocalpart in load() work on a full address.
        mUser = MyXMPPStringUtils.completeJidFrom(user, AppConfig.getServiceName());
        mPassword = password;
        mHandler = new Handler(Looper.getMainLooper(), call);
    }

    /**
     * Returns LOAD_OVER unless the group reply is missing (LOAD_GROUP_FAIL) or the detail reply is
     * missing or of another type (LOAD_ME_FAIL). In both failure cases the shared connection is
     * disconnected.
     */
    private int load(Context context, String user, String password) {
        int status = LOAD_OVER;

        ListGroup groupIq = new ListGroup();
        ListGroup groupReply = (ListGroup) XMPPConnectionController.getInstance()
                .sendIQAndReply(groupIq);
        // With no group reply, the stored groups are left untouched and no user-detail request is
        // sent.
        if (groupReply == null) {
            XMPPConnectionController.getInstance().disconnect();
            status = LOAD_GROUP_FAIL;
        } else {
            String localJid = MyXMPPStringUtils.parseLocalpart(user);

            // 更新群
            TeamHelper mTeamHelper = new TeamHelper(context);
            // All stored groups are deleted before the bulk insert. The table then matches the
            // server list, so groups the server no longer returns are gone.
            mTeamHelper.deleteAll();
            mTeamHelper.quickInsert(groupReply.getListGroup());
            mTeamHelper.recycle();

            // The detail request uses the bare JID, which strips any resource part from the
            // completed user name.
            IQUserDetail packet = new IQUserDetail(XmppStringUtils.parseBareJid(user));
            IQ userIq = XMPPConnectionController.getInstance().sendIQAndReply(packet);

            UserDetailVO userDetail = null;
            // instanceof is also false for a null reply, so a request that gets no answer ends in
            // LOAD_ME_FAIL.
            if (userIq instanceof IQUserDetail) {
                packet = (IQUserDetail) userIq;
                if (packet != null) {
                    userDetail = packet.getUserDetailContent();

                    ContactHelper mContactHelper = new ContactHelper(context);

                    // A detail with no show name is not stored, but the status stays LOAD_OVER.
                    if (userDetail != null && userDetail.getShowName() != null) {
                        // The profile is keyed by localpart and stored with relationship 5, the
                        // same value LoadUserDetail gives to the signed-in account.
                        userDetail.setJid(localJid);
                        userDetail.setRelationship(5);
                        mContactHelper.createOrUpdate(userDetail);
                        mContactHelper.recycle();
                        // The update time and the accept-ask flag are only written when the
                        // profile was actually stored.
                        UserConfig.setMyInfoUpdateTime(System.currentTimeMillis());
                        UserConfig.setAcceptAsk(userDetail.getAcceptAsk());
                    }
                }
            } else {
                XMPPConnectionController.getInstance().disconnect();
                status = LOAD_ME_FAIL;
            }
        }
        return status;

    }

    @Override
    public String genKey() {
        // Every instance returns the same key, the bare class name.
        return TAG;
    }

    @Override
    public void run() {
        Context context = mContextRef.get();
        if (null != context) {
            // The switch covers every value load() can return, so one message is posted per run
            // while the Context is alive.
            switch (load(context, mUser, mPassword)) {
                case LOAD_OVER:
                    mHandler.sendEmptyMessage(LOAD_OVER);
                    break;
                case LOAD_GROUP_FAIL:
                    mHandler.sendEmptyMessage(LOAD_GROUP_FAIL);
                    break;
                case LOAD_ME_FAIL:
                    mHandler.sendEmptyMessage(LOAD_ME_FAIL);
                    break;
            }
        }
    }
}
