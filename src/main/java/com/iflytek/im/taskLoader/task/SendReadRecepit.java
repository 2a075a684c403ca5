/*
 * Sends a read receipt to a chat partner or group, then tidies the matching session locally by
 * either clearing its unread count or deleting it. It holds no activity and reads the database
 * through the application context.
 */
package com.iflytek.im.taskLoader.task;

import com.iflytek.im.application.MyApplication;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.receipts.ReadReceipt;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.GroupVO;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

/**
 * @category 发送阅读回执
 */
public class SendReadRecepit implements Runnable, KeyGenerator {
    private static final String TAG = SendReadRecepit.class.getSimpleName();
    private String mReadParticipantId;
    private int mParticipantType;

    public SendReadRecepit(String readParticipantId, int participantType) {
        mReadParticipantId = readParticipantId;
        mParticipantType = participantType;
    }

    @Override
    public String genKey() {
        // The key includes the participant id, so tasks for different conversations get different
        // keys.
        return TAG + mReadParticipantId;
    }

    @Override
    public void run() {
        String to = MyXMPPStringUtils.completeJidFrom(mReadParticipantId, AppConfig.getServiceName());
        Message ack = new Message(to);
        ack.addExtension(new ReadReceipt());
        // A NotConnectedException is only printed; the local clearing below still runs even though
        // no receipt went out.
        try {
            XMPPConnectionController.getInstance().sendStanza(ack);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }

        /**
         * 清除未读或删除对应会话
         * 1.如果是群会话，当群组不存在时，删除会话
         * 2.如果是单聊会话，当联系人为非好友时，删除会话
         */
        boolean needClear = true;
        // Type 2 is handled as a group: the session is kept and its unread count cleared only when
        // the team table still has the group.
        if (mParticipantType == 2) {
            TeamHelper helper = new TeamHelper(MyApplication.iafContext);
            GroupVO vo = helper.queryGroupVO(mReadParticipantId);
            if (vo == null) {
                needClear = false;
            }
            helper.recycle();
        } else {
            ContactHelper helper = new ContactHelper(MyApplication.iafContext);
            // Any other type is checked against the contact relation: relation 1 clears the unread
            // count, while 2 or higher deletes the session.
            if (helper.getRelation(mReadParticipantId) > 1) {
                needClear = false;
            }
            helper.recycle();
        }

        if (needClear) {
            /** 先发回执，再清除未读消息条数 */
            SessionHelper.getInstance().clearUnReadMsg(mReadParticipantId);
        } else {
            // 不是联系人、不是群则删除会话
            SessionHelper.getInstance().deleteSession(mReadParticipantId);
        }
    }
}
