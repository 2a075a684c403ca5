/*
 * Keeps the local contact database in step with the XMPP roster and with presence-based friend
 * requests. Construction happens once through getInstanceFor; it starts the chat manager, listens
 * for roster loads and registers a synchronous presence listener. On roster load, local contacts
 * are replaced, online presence is sent and extended roster data is fetched. Presence stanzas for
 * subscribe, subscribed and unsubscribe update contacts, new-friend records, sessions and chat
 * history. destroy unhooks both listeners, recycles the helpers and clears the singleton so the
 * next call builds a fresh one.
 */
package com.iflytek.im.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.application.MyApplication;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.api.IController;
import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.smack.contact.RosterExt;
import com.iflytek.im.smack.contact.XRosterExt;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.vo.RosterVo;
import com.iflytek.im.vo.UserDetailVO;

import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jxmpp.util.XmppStringUtils;

public class ContactManager implements IController {
    private static final String TAG = ContactManager.class.getSimpleName();

    private static ContactManager sInstance = null;

    private Roster mAdaptee = null;
    private IChatManager mChatController = null;

    private XMPPConnection mConnection;

    private ContactHelper mContactHelper;
    private NewFriendHelper mFriendHelper;
    private ContactListener mContactListener;

    private ContactManager(Context applicationContext, XMPPConnection connection) {
        mContactHelper = new ContactHelper(applicationContext);
        mFriendHelper = new NewFriendHelper(applicationContext);
        mContactListener = new ContactListener();

        mChatController = IFlyChatManager.getInstanceFor(XMPPConnectionController
                .getInstance());
        mChatController.start();

        mAdaptee = Roster.getInstanceFor(connection);
        mAdaptee.addRosterLoadedListener(mContactListener);

        mConnection = connection;
        // Instance field initializers run before this constructor body, so mPresenceIntercept is
        // already non-null here.
        mConnection.addSyncStanzaListener(mPresenceIntercept, PRESENCE_PACKET_FILTER);
        UnicLog.mine();
    }

    public static ContactManager getInstanceFor(XMPPConnectionController connectionController) {
        // Once created, later calls ignore the controller passed in and return the same instance
        // until destroy resets sInstance.
        if (sInstance == null) {
            sInstance = new ContactManager(connectionController.getContext(),
                    connectionController.connection());
        }

        return sInstance;
    }

    @Override
    public void destroy() {
        if (mAdaptee != null) {
            mAdaptee.removeRosterLoadedListener(mContactListener);
        }

        if (mConnection != null) {
            mConnection.removeSyncStanzaListener(mPresenceIntercept);
            mConnection = null;
        }

        if (mContactHelper != null) {
            mContactHelper.recycle();
            mContactHelper = null;
        }

        if (mFriendHelper != null) {
            mFriendHelper.recycle();
            mFriendHelper = null;
        }

        sInstance = null;
        UnicLog.mine();
    }

    private class ContactListener implements RosterLoadedListener {

        @Override
        public void onRosterLoaded(Roster roster) {
            UnicLog.i(TAG, "onRosterLoaded start...");
            try {
                // The whole local contact table is rebuilt from the roster entries rather than
                // merged.
                mContactHelper.deleteAll();

                mContactHelper.quickInsert(mAdaptee.getEntries());

                String userName = MyXMPPStringUtils.parseLocalpart(UserConfig.getUserName());
                mContactHelper.updateRelation(userName, 5);
                SessionHelper.getInstance().adjustSession();

                // 根据好友列表调整本地新的朋友数据
                mFriendHelper.adjustRelation();
            } finally {
                // Sending available presence sits in finally, so the client goes online even if
                // the local rebuild throws.
                try {
                    mConnection.sendStanza(new Presence(Presence.Type.available));
                    UnicLog.i(TAG, "-----Send ONLINE-----");
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }

            RosterExt rosterExt = new RosterExt();
            try {
                // The reply replaces rosterExt only on success. If any of the three exceptions is
                // caught, the variable still holds the outgoing request object.
                rosterExt = mConnection.createPacketCollectorAndSend(rosterExt)
                        .nextResultOrThrow();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            if (rosterExt != null) {
                List<RosterVo> rosterExtContent = rosterExt.getRosterExt();
                if (rosterExtContent != null && !rosterExtContent.isEmpty()) {
                    mContactHelper.updateRosterExt(rosterExtContent);
                }
            }
        }
    }

    private final PresencePacketListener mPresenceIntercept = new PresencePacketListener();


    private static final StanzaFilter PRESENCE_PACKET_FILTER =
            new OrFilter(PresenceTypeFilter.AVAILABLE, PresenceTypeFilter.UNAVAILABLE,
                    PresenceTypeFilter.UNSUBSCRIBE, PresenceTypeFilter.SUBSCRIBE,
                    new AndFilter(PresenceTypeFilter.SUBSCRIBED, new StanzaFilter() {
                        @Override
                        public boolean accept(Stanza packet) {
                            String from = packet.getFrom();
                            return !TextUtils.isEmpty(from) && !from.contains("@conference");
                        }
                    }));

    /**
     * 处理好友邀请、接受邀请和删除好友的出席状态
     */
    private class PresencePacketListener implements StanzaListener {
        @Override
        public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
            // For a sender "u1@host/res", the bare JID is "u1@host" and the localpart is "u1".
            // Local tables are keyed by the localpart.
            Presence packet = (Presence) stanza;
            final String from = packet.getFrom();
            final String fromBareJid = XmppStringUtils.parseBareJid(from);
            final String fromLocalpart = XmppStringUtils.parseLocalpart(from);

            switch (packet.getType()) {


                case subscribed:
                    // 对方接受了邀请
                    int result = mContactHelper.updateRelation(fromLocalpart,
                            1);
                    // updateRelation returns the number of rows changed. Zero means the contact is
                    // not stored locally, so its details are fetched and saved instead.
                    if (result > 0)// 本地有该联系人，而且更新成功
                    {
                        mFriendHelper.updateRelation(fromLocalpart, 1);
                    } else {
                        loadAndStoreNewFriend(fromBareJid, 1);
                    }

                    XRosterExt rosterExt = (XRosterExt) packet.getExtension("iflytek:x:roster");
                    // A confirmation chat message is sent and saved only when the custom roster
                    // extension is present and asks for notification.
                    if (rosterExt != null && rosterExt.needNotify()) {
                        String sendMsgInfo = IFlyApplication.iafContext.getString(R.string.already_add_friend);
                        MessageBean message = MessageBean.buildSendInfo(from,
                                1, sendMsgInfo);
                        mChatController.sendMessage(message);
                        SessionHelper.getInstance().saveMessage(message);
                    }
                    break;
                case subscribe:
                    // 邀请加好友
                    UserDetailVO vo = loadAndStoreNewFriend(fromBareJid, 2);
                    // The returned value can be non-null even when it lacks a user name and was
                    // not saved to contacts, so it still goes into the new-friend table.
                    if (vo != null) {
                        vo.setRemark("我是" + vo.getName());
                        mFriendHelper.insert(vo);

                        String remindKey = "remind_contact";
                        // The local broadcast is sent only while the "remind_contact" flag is
                        // unset.
                        if (!UserConfig.getRemind(remindKey)) {
                            Intent intent = new Intent(
                                    "com.iflytek.im.remind");
                            intent.putExtra("extra_remind", remindKey);
                            LocalBroadcastManager.getInstance(MyApplication.iafContext)
                                    .sendBroadcast(intent);
                        }

                    }
                    break;

                case unsubscribe:
                    // delete notification
                    mContactHelper.deleteByJid(fromLocalpart);

                    mFriendHelper.updateRelation(fromLocalpart, 3);

                    SessionHelper.getInstance().deleteSession(fromLocalpart);

                    ChatHelper.getInstance().clearChatMsg(fromLocalpart);

                    Presence answer = new Presence(Presence.Type.unsubscribed);
                    answer.setTo(from);
                    mConnection.sendStanza(answer);

                default:
                    break;
            }
        }


        /**
         * Sends a user-detail IQ and waits for the reply. Any of the three caught exceptions, or a
         * reply without content, yields null. The contact is written only when the reply carries a
         * user name, with its JID reduced to the localpart and the given relationship set.
         */
        private UserDetailVO loadAndStoreNewFriend(String fromBareJid, int relationShip) {
            UserDetailVO vo = null;
            IQUserDetail loadInfo = new IQUserDetail(fromBareJid);
            try {
                loadInfo = mConnection.createPacketCollectorAndSend(loadInfo)
                        .nextResultOrThrow();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
                loadInfo = null;
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
                loadInfo = null;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                loadInfo = null;
            }

            if (loadInfo == null) {
                return null;
            }

            vo = loadInfo.getUserDetailContent();

            if (vo == null) {
                return null;
            }

            // 获取到用户名时才保存该联系人
            if (!TextUtils.isEmpty(vo.getUserName())) {
                vo.setJid(XmppStringUtils.parseLocalpart(fromBareJid));
                vo.setRelationship(relationShip);
                mContactHelper.createOrUpdate(vo, true);
            }
            return vo;
        }

    }

}
