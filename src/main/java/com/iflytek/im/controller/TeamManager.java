/*
 * Keeps one process-wide instance that listens on the XMPP connection for messages carrying
 * member-added, member-removed, rename or xgroup extensions. For each such message it builds a
 * notice MessageBean, applies every extension present to the local team table in that order, and
 * calls the registered listeners on the connection's async listener thread. The listener lists are
 * copy-on-write, so adding or removing listeners during a dispatch does not disturb it. destroy
 * detaches from the connection and clears the singleton, so the next getInstanceFor binds to the
 * current connection.
 */
package com.iflytek.im.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.core.api.IController;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.DelMemberExt;
import com.iflytek.im.smack.room.ModifyNameExt;
import com.iflytek.im.smack.room.NewMemberExt;
import com.iflytek.im.smack.room.XGroupExt;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 群通知：群消息里的 newmember / delmember / updatename / xgroup 扩展更新本地群表，
 * 并转给界面的监听者。
 */
public class TeamManager implements IController {

    private static final String TAG = TeamManager.class.getSimpleName();

    /**
     * Callbacks arrive on Smack's async listener thread, not the main thread, so UI listeners must
     * post their UI work to the main thread.
     */
    public interface TeamMemberListener {
        /**
         * addMember is keyed by the account part of each new member's user name.
         */
        void onMemberAdded(MessageBean message, HashMap<String, GroupMemberVO> addMember);

        /** operation 1 被移除，2 自己退群 */
        void onMemberRemoved(int operation, MessageBean message, String... operatees);

        /**
         * Called for an xgroup extension, after the team and its session have already been deleted
         * locally.
         */
        void onKickOut(String teamId);
    }

    public interface TeamNameListener {
        void onNameUpdated(String teamId, String newName, MessageBean message);
    }

    /**
     * destroy resets this only while it still points at the instance being destroyed.
     */
    private static TeamManager sInstance = null;

    private XMPPConnection mConnection;
    /**
     * Copy-on-write lets the listener thread iterate while other threads add or remove listeners.
     */
    private final List<TeamMemberListener> mMemberListeners = new CopyOnWriteArrayList<TeamMemberListener>();
    private final List<TeamNameListener> mNameListeners = new CopyOnWriteArrayList<TeamNameListener>();

    private TeamManager(XMPPConnection connection) {
        mConnection = connection;
        // Registered in the constructor, so listening starts as soon as the singleton exists.
        mConnection.addAsyncStanzaListener(mGroupListener, GROUP_FILTER);
    }

    /**
     * Once an instance exists, later calls return it even for a different controller, until
     * destroy clears it.
     */
    public static synchronized TeamManager getInstanceFor(XMPPConnectionController controller) {
        if (sInstance == null) {
            sInstance = new TeamManager(controller.connection());
        }
        return sInstance;
    }

    public void addTeamMemberListener(TeamMemberListener listener) {
        mMemberListeners.add(listener);
    }

    public void removeTeamMemberListener(TeamMemberListener listener) {
        mMemberListeners.remove(listener);
    }

    public void addTeamNameListener(TeamNameListener listener) {
        mNameListeners.add(listener);
    }

    public void removeTeamNameListener(TeamNameListener listener) {
        mNameListeners.remove(listener);
    }

    @Override
    public synchronized void destroy() {
        // The null check makes a second destroy call harmless.
        if (mConnection != null) {
            mConnection.removeAsyncStanzaListener(mGroupListener);
            mConnection = null;
        }
        mMemberListeners.clear();
        mNameListeners.clear();
        // Clears the singleton only if it is this instance, so destroying an older instance never
        // drops a newer one.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public static final StanzaFilter GROUP_FILTER = new StanzaFilter() {
        @Override
        public boolean accept(Stanza stanza) {
            // A message with at least one of the four extensions passes, and the listener then
            // handles each one present.
            return stanza instanceof Message
                    && (stanza.hasExtension(NewMemberExt.ELEMENT, NewMemberExt.NAMESPACE)
                    || stanza.hasExtension(DelMemberExt.ELEMENT, DelMemberExt.NAMESPACE)
                    || stanza.hasExtension(ModifyNameExt.ELEMENT, ModifyNameExt.NAMESPACE)
                    || stanza.hasExtension(XGroupExt.ELEMENT, XGroupExt.NAMESPACE));
        }
    };

    private final StanzaListener mGroupListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) {
            Message message = (Message) stanza;
            // The team id is the local part of the from address.
            String teamId = MyXMPPStringUtils.parseLocalpart(message.getFrom());
            // One notice is built per stanza and passed to every callback for it.
            MessageBean notice = buildNotice(message);
            // Takes its context from the controller singleton, so that controller must be set up
            // before notices arrive.
            TeamHelper helper = new TeamHelper(XMPPConnectionController.getInstance().getContext());
            try {
                NewMemberExt added = message.getExtension(NewMemberExt.ELEMENT, NewMemberExt.NAMESPACE);
                if (added != null) {
                    // The text is parsed as a JSON array of members. A null result becomes an
                    // empty list, so the table update and listeners still run.
                    List<GroupMemberVO> members = new Gson().fromJson(added.getText(),
                            new TypeToken<List<GroupMemberVO>>() {}.getType());
                    if (members == null) {
                        members = new ArrayList<GroupMemberVO>();
                    }
                    helper.addMembers(teamId, members);
                    HashMap<String, GroupMemberVO> map = new HashMap<String, GroupMemberVO>();
                    for (GroupMemberVO vo : members) {
                        // Keys are account parts; for example, a user name "u1@host" becomes "u1".
                        map.put(MyXMPPStringUtils.parseLocalpart(vo.getUserName()), vo);
                    }
                    for (TeamMemberListener l : mMemberListeners) {
                        l.onMemberAdded(notice, map);
                    }
                }
                DelMemberExt removed = message.getExtension(DelMemberExt.ELEMENT, DelMemberExt.NAMESPACE);
                if (removed != null) {
                    // The text is parsed as a JSON array of user names, and a null result becomes
                    // an empty array.
                    String[] names = new Gson().fromJson(removed.getText(), String[].class);
                    if (names == null) {
                        names = new String[0];
                    }
                    helper.removeMembers(teamId, Arrays.asList(names));
                    String sender = MyXMPPStringUtils.parseSender(message.getFrom());
                    // Exactly one removed name equal to the sender means the sender left (2).
                    // Anything else, including an empty array, means removal (1). For example,
                    // sender u1 removing ["u1"] gives 2, while u1 removing ["u2"] or ["u1","u2"]
                    // gives 1.
                    int operation = names.length == 1 && names[0].equals(sender) ? 2 : 1;
                    for (TeamMemberListener l : mMemberListeners) {
                        l.onMemberRemoved(operation, notice, names);
                    }
                }
                ModifyNameExt renamed = message.getExtension(ModifyNameExt.ELEMENT, ModifyNameExt.NAMESPACE);
                if (renamed != null) {
                    // The table and the listeners both receive the raw extension text as the new
                    // name.
                    helper.updateGroupName(teamId, renamed.getText());
                    for (TeamNameListener l : mNameListeners) {
                        l.onNameUpdated(teamId, renamed.getText(), notice);
                    }
                }
                XGroupExt gone = message.getExtension(XGroupExt.ELEMENT, XGroupExt.NAMESPACE);
                if (gone != null) {
                    // The team row and its chat session are removed before the listeners hear of
                    // it.
                    helper.deleteTeam(teamId);
                    SessionHelper.getInstance().deleteSession(teamId);
                    for (TeamMemberListener l : mMemberListeners) {
                        l.onKickOut(teamId);
                    }
                }
            } catch (RuntimeException e) {
                // A runtime error, such as malformed JSON, is logged. It skips any extensions not
                // yet handled for this stanza, but the listener thread keeps running.
                UnicLog.e(TAG, e.getMessage(), e);
            } finally {
                // The helper is released whether or not handling succeeded.
                helper.recycle();
            }
        }
    };

    /** 通知本身作为群里的一条提示信息 */
    private static MessageBean buildNotice(Message message) {
        // Falls back to a random UUID when the stanza has no id, so every notice still has one.
        MessageBean bean = new MessageBean(message.getStanzaId() != null ? message.getStanzaId()
                : UUID.randomUUID().toString());
        // The participant and sender are both parsed from the same from address, as the group id
        // and the member.
        bean.setParticipantId(MyXMPPStringUtils.parseGroupId(message.getFrom()));
        bean.setSenderId(MyXMPPStringUtils.parseSender(message.getFrom()));
        bean.setMsgType(2);
        bean.setMimeType(MessageConstant.MIME_INFO);
        bean.setContent(message.getBody());
        bean.setStatus(MessageConstant.STATUS_RECV);
        // Uses the local clock at the moment the stanza is handled.
        bean.setTimestamp(System.currentTimeMillis());
        return bean;
    }
}
