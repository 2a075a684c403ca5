package com.iflytek.im.core.staff;

import android.database.Cursor;

import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.TeamManager;
import com.iflytek.im.core.api.ChatControllerTemplate;
import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.core.api.IChat;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.meta.UserDataMeta;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.util.XmppStringUtils;

/**
 * 文本消息的收发：发出的消息带回执请求；收到的消息存入聊天库，计入会话未读数后交给监听者；
 * 收到回执即服务器确认（ACK）。
 */
public class TextController extends ChatControllerTemplate {

    private static final String TAG = TextController.class.getSimpleName();

    public interface TextMessageListener {
        /** 收到一条消息（已存入聊天库） */
        void onProcessMessage(MessageBean message);

        void onMessageStatusChange(String msgId, String participantId, int status);

        void onMessageReject(String msgId, MessageBean message);

        void onMessageRefresh(String participantId);

        /** 服务器确认，timestamp 为确认时间 */
        void onMessageACK(String msgId, String participantId, long timestamp);
    }

    /** 消息属性（jabber:x:properties）的名字 */
    public static final String PROP_MIMETYPE = "mimetype";
    public static final String PROP_EXTRA = "extra";
    public static final String PROP_FILELENGTH = "filelength";
    public static final String PROP_OFFLINE = "offline";

    private final List<TextMessageListener> mListeners = new CopyOnWriteArrayList<TextMessageListener>();

    public TextController(XMPPConnection connection) {
        super(connection);
    }

    public void addTextMessageListener(TextMessageListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeTextMessageListener(TextMessageListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        XMPPConnection connection = connection();
        if (connection != null) {
            // 同步监听：消息按到达顺序处理，未读数逐条累加
            connection.addSyncStanzaListener(mIncomingListener, MESSAGE_FILTER);
        }
    }

    @Override
    public void onDestroy() {
        XMPPConnection connection = connection();
        if (connection != null) {
            connection.removeSyncStanzaListener(mIncomingListener);
        }
        mListeners.clear();
    }

    @Override
    public IChat getChat(String nameId, int chatType) {
        final XMPPConnection connection = connection();
        if (connection == null || nameId == null) {
            return null;
        }
        final String to;
        final Message.Type type;
        if (chatType == 2) {
            to = MyXMPPStringUtils.completeGroupId(nameId);
            type = Message.Type.groupchat;
        } else {
            to = MyXMPPStringUtils.completeJidFrom(nameId, AppConfig.getServiceName());
            type = Message.Type.chat;
        }
        return new IChat() {
            @Override
            public void sendMessage(Message message) throws SmackException.NotConnectedException {
                message.setTo(to);
                message.setType(type);
                connection.sendStanza(message);
            }
        };
    }

    @Override
    protected void onSendMessage(IChat chat, MessageBean mb) {
        Message message = new Message();
        message.setStanzaId(mb.getMsgId());
        message.setBody(mb.getContent());
        message.addExtension(new DeliveryReceiptRequest());
        if (mb.getMimeType() != MessageConstant.MIME_TEXT) {
            // 非文本消息：正文是文件服务器上的 id，类型、文件名（语音时长）、大小作为消息属性
            JivePropertiesManager.addProperty(message, PROP_MIMETYPE, mb.getMimeType());
            JivePropertiesManager.addProperty(message, PROP_EXTRA, mb.getExtra() == null ? "" : mb.getExtra());
            JivePropertiesManager.addProperty(message, PROP_FILELENGTH, mb.getFileLength());
        }
        ChatHelper.getInstance().insert(mb);
        int status;
        try {
            chat.sendMessage(message);
            status = MessageConstant.STATUS_SENT;
        } catch (SmackException.NotConnectedException e) {
            UnicLog.e(TAG, e.getMessage(), e);
            status = MessageConstant.STATUS_FAILED;
        }
        changeStatus(mb, status);
    }

    /** 改变一条发出消息的状态：存库并通知监听者 */
    public void changeStatus(MessageBean mb, int status) {
        mb.setStatus(status);
        ChatHelper.getInstance().updateStatus(mb.getMsgId(), status);
        for (TextMessageListener listener : mListeners) {
            listener.onMessageStatusChange(mb.getMsgId(), mb.getParticipantId(), status);
        }
    }

    private static final StanzaFilter MESSAGE_FILTER = new StanzaFilter() {
        @Override
        public boolean accept(Stanza stanza) {
            if (!(stanza instanceof Message)) {
                return false;
            }
            Message message = (Message) stanza;
            // 群通知（新成员、移除、改名、解散）由 TeamManager 作为提示信息处理，不存为文本
            return (message.getBody() != null && !TeamManager.GROUP_FILTER.accept(message))
                    || message.hasExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
        }
    };

    private final StanzaListener mIncomingListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) {
            Message message = (Message) stanza;
            DeliveryReceipt receipt = message.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
            if (receipt != null) {
                onReceipt(receipt.getId(), message.getFrom());
            }
            if (message.getBody() != null && message.getType() != Message.Type.error) {
                onIncoming(message);
            }
        }
    };

    private void onReceipt(String msgId, String from) {
        ChatHelper.getInstance().updateStatus(msgId, MessageConstant.STATUS_ACK);
        long now = System.currentTimeMillis();
        for (TextMessageListener listener : mListeners) {
            listener.onMessageACK(msgId, XmppStringUtils.parseBareJid(from), now);
        }
    }

    private void onIncoming(Message message) {
        String from = message.getFrom();
        String msgId = message.getStanzaId() != null ? message.getStanzaId() : UUID.randomUUID().toString();
        MessageBean bean = new MessageBean(msgId);
        if (message.getType() == Message.Type.groupchat || (from != null && from.contains("@conference"))) {
            bean.setMsgType(2);
            bean.setParticipantId(MyXMPPStringUtils.parseGroupId(from));
            bean.setSenderId(MyXMPPStringUtils.parseSender(from));
        } else {
            bean.setMsgType(1);
            bean.setParticipantId(XmppStringUtils.parseBareJid(from));
            bean.setSenderId(XmppStringUtils.parseLocalpart(from));
        }
        Object mimeType = JivePropertiesManager.getProperty(message, PROP_MIMETYPE);
        bean.setMimeType(mimeType instanceof Integer ? (Integer) mimeType : MessageConstant.MIME_TEXT);
        Object extra = JivePropertiesManager.getProperty(message, PROP_EXTRA);
        bean.setExtra(extra instanceof String ? (String) extra : null);
        Object fileLength = JivePropertiesManager.getProperty(message, PROP_FILELENGTH);
        bean.setFileLength(fileLength instanceof Long ? (Long) fileLength : 0);
        // 服务器在离线期间收到的消息只推最新一条，offline 属性是它之前还有几条（用 HistoryMsg 取）
        Object offline = JivePropertiesManager.getProperty(message, PROP_OFFLINE);
        bean.setOfflineCount(offline instanceof Integer ? (Integer) offline : 0);
        bean.setContent(message.getBody());
        bean.setStatus(MessageConstant.STATUS_RECV);
        DelayInformation delay = message.getExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE);
        bean.setTimestamp(delay != null ? delay.getStamp().getTime() : System.currentTimeMillis());
        bean.setUnReadCount(queryUnread(bean.getParticipantId()) + 1 + bean.getOfflineCount());

        ChatHelper.getInstance().insert(bean);
        for (TextMessageListener listener : mListeners) {
            listener.onProcessMessage(bean);
        }
    }

    /** 会话表里该会话当前的未读数 */
    private int queryUnread(String participantId) {
        int unread = 0;
        Cursor cursor = IFlyApplication.iafContext.getContentResolver().query(UserDataMeta.SessionTable.CONTENT_URI,
                new String[]{UserDataMeta.SessionTable.UNREAD}, "_participantid=?",
                new String[]{MyXMPPStringUtils.parseLocalpart(participantId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                unread = cursor.getInt(0);
            }
            cursor.close();
        }
        return unread;
    }
}
