/*
 * Removes a contact with a roster set IQ carrying a remove item, then an unsubscribe presence,
 * then local cleanup. When the stored relation is 2, only the server steps take effect. Otherwise
 * the contact row is deleted, the new-friend record is set to relation 3, and that JID's chat
 * messages and session are cleared, ending in a success toast. Failure at the IQ or presence step
 * shows a failure toast. The key from the full JID stops a second delete of the same contact while
 * one runs.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.taskLoader.KeyGenerator;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class DelFriend implements Runnable, KeyGenerator {

    private static final String TAG = DelFriend.class.getSimpleName();

    private String mDelPariticipantId;

    /**
     * The application context is held weakly, and run does nothing once it is collected.
     */
    private WeakReference<Context> mContextRef = null;

    public DelFriend(Context context, String delParticipantId) {
        // Completed with completeJidFrom, unlike AddFriend's completeStandardJid. This JID is used
        // for the key, both stanzas and every database call.
        mDelPariticipantId = MyXMPPStringUtils.completeJidFrom(delParticipantId, AppConfig.getServiceName());
        mContextRef = new WeakReference<Context>(context.getApplicationContext());
    }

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

    @Override
    public String genKey() {
        return TAG + mDelPariticipantId;
    }

    @Override
    public void run() {
        final Context context = mContextRef.get();
        if (null != context) {
            RosterPacket rosterPacket = new RosterPacket();
            rosterPacket.setType(IQ.Type.set);

            // An empty name with item type remove asks the server to drop this roster entry.
            RosterPacket.Item item = new RosterPacket.Item(mDelPariticipantId, "");
            item.setItemType(RosterPacket.ItemType.remove);
            rosterPacket.addRosterItem(item);

            final IQ result = XMPPConnectionController.getInstance().sendIQAndReply(rosterPacket);
            if (null != result && result.getType() == IQ.Type.result) {
                ContactHelper helper = new ContactHelper(context);

                Presence accessPacket = new Presence(Presence.Type.unsubscribe);
                accessPacket.setTo(mDelPariticipantId);

                // If the unsubscribe cannot be sent, the task stops before touching local data,
                // after the roster remove has already succeeded.
                try {
                    XMPPConnectionController.getInstance().sendStanza(accessPacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    toast(context.getString(R.string.user_delete_fail));
                    helper.recycle();
                    return;
                }

                int relation = helper.getRelation(mDelPariticipantId);
                // This branch only releases the helper, so no toast is shown.
                if (relation == 2) {
                    helper.recycle();
                } else {
                    helper.deleteByJid(mDelPariticipantId);
                    helper.recycle();

                    NewFriendHelper newFriendHelper = new NewFriendHelper(context);
                    newFriendHelper.updateRelation(mDelPariticipantId, 3);
                    newFriendHelper.recycle();

                    // Chat messages and the session are cleared by the same full JID used for the
                    // roster item.
                    ChatHelper.getInstance().clearChatMsg(mDelPariticipantId);
                    SessionHelper.getInstance().deleteSession(mDelPariticipantId);

                    toast(context.getString(R.string.user_delete_ok));
                }
            } else {
                toast(context.getString(R.string.user_delete_fail));
            }
        }
    }

}
