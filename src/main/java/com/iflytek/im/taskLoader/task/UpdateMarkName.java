/*
 * Renames a contact by sending a roster IQ of type set with one item that holds the contact's full
 * jid and the new name. Only a reply of type result causes the new name to be written into the
 * local contact table and the session participant names. The task keeps only a weak reference to
 * the application context and stops silently if that reference has been cleared. It reports
 * nothing to the caller, and local write errors are only printed.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;

import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.taskLoader.KeyGenerator;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class UpdateMarkName implements Runnable, KeyGenerator {                   //更新用户表的markName事务
   
    private static final String TAG = UpdateMarkName.class.getSimpleName();
    private String mUpdateParticipantId;
    private String mUpdateMarkName;
    private WeakReference<Context> mContextRef = null;

    public UpdateMarkName(Context context, String updateParticipantId, String newName) {
        this.mUpdateParticipantId = MyXMPPStringUtils.completeJidFrom(updateParticipantId, AppConfig.getServiceName());
        this.mUpdateMarkName = newName;
        // Holding the application context, and not the caller's own context, means a pending task
        // does not keep an Activity reachable.
        mContextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    @Override
    public String genKey() {
        return TAG + mUpdateParticipantId;
    }

    @Override
    public void run() {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        ContactHelper contactHelper = new ContactHelper(context);
        IQ iq = new RosterPacket();
        iq.setType(IQ.Type.set);
        RosterPacket rosterPacket = (RosterPacket) iq;
        // The Smack roster item carries the jid and the new display name; no groups are added.
        rosterPacket.addRosterItem(new RosterPacket.Item(mUpdateParticipantId, mUpdateMarkName));
        iq = XMPPConnectionController.getInstance().sendIQAndReply(iq);

        // A null reply or an error-type reply leaves the local contact and session data unchanged.
        if (iq != null && iq.getType() == IQ.Type.result) {                //如果服务器返回结果不为空，而且iq类型为result
            // Exceptions from the local updates are caught and printed, so a database failure ends
            // the task quietly.
            try {
                contactHelper.updateMarkName(mUpdateParticipantId, mUpdateMarkName);   //更新用户表markname字段
                SessionHelper.getInstance().updateParticipantName(mUpdateMarkName, mUpdateParticipantId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
