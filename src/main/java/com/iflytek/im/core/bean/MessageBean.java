/*
 * Carries one chat message between the UI, the database and the network, with static builders that
 * fill in the fields for each kind of outgoing message. The builders chain: buildSendInfo and
 * buildSendNon start from buildSendTxt, and the voice and file builders start from buildSendNon,
 * each overwriting only the fields it needs. equals and hashCode compare by conversation, not by
 * message id.
 */
package com.iflytek.im.core.bean;

import com.iflytek.im.core.constants.MessageConstant;

import java.io.File;
import java.util.UUID;

/**
 * 一条聊天消息。participantId 为会话对方（单聊为对方 jid，群聊为群 id），senderId 为发送人账号；
 * msgType 1 单聊、2 群聊；mimeType 见 MessageConstant。
 */
public class MessageBean {

    /**
     * Set only by the constructor and never changed afterwards; builders supply a random UUID, and
     * loaded rows supply the stored msgid.
     */
    private String msgId;
    private String participantId;
    private String senderId;
    private String content;
    private String extra;
    private String description;
    private int msgType;
    private int mimeType;
    private int status;
    private long timestamp;
    private long fileLength;
    private int unReadCount;
    private int offlineCount;
    /** 聊天列表中这条消息上方是否显示时间 */
    private boolean timeShow;

    public MessageBean(String msgId) {
        this.msgId = msgId;
    }

    /** 新建一条待发送的文本消息 */
    public static MessageBean buildSendTxt(String participantId, int msgType, String text) {
        // A random UUID gives each new message its own msgid; senderId, extra and description stay
        // null and fileLength stays 0.
        MessageBean bean = new MessageBean(UUID.randomUUID().toString());
        bean.participantId = participantId;
        bean.msgType = msgType;
        bean.mimeType = MessageConstant.MIME_TEXT;
        bean.content = text;
        bean.status = MessageConstant.STATUS_SENDING;
        bean.timestamp = System.currentTimeMillis();
        return bean;
    }

    /** 新建一条提示信息（例如“已添加好友”），对方收到后作为提示显示 */
    public static MessageBean buildSendInfo(String toJid, int msgType, String text) {
        MessageBean bean = buildSendTxt(toJid, msgType, text);
        // Only mimeType differs from a text message, so isNormalMessage returns false for it.
        bean.mimeType = MessageConstant.MIME_INFO;
        return bean;
    }

    /** 新建一条待发送的语音消息：本地文件路径放在 description，时长（秒）放在 extra */
    public static MessageBean buildSendVoice(String participantId, int msgType, String filePath, int seconds) {
        MessageBean bean = buildSendNon(participantId, msgType, filePath, MessageConstant.MIME_VOICE);
        // Example: a 7-second recording stores extra "7".
        bean.extra = String.valueOf(seconds);
        return bean;
    }

    /** 新建一条待发送的文件消息：文件名放在 extra */
    public static MessageBean buildSendFile(String participantId, int msgType, String filePath) {
        MessageBean bean = buildSendNon(participantId, msgType, filePath, MessageConstant.MIME_FILE);
        // Example: /sdcard/docs/report.pdf stores extra "report.pdf".
        bean.extra = new File(filePath).getName();
        return bean;
    }

    /** 新建一条待发送的非文本消息（图片、语音、文件）；content 在上传后才是文件服务器上的 id */
    public static MessageBean buildSendNon(String participantId, int msgType, String filePath, int mimeType) {
        // Content starts as an empty string and is replaced by the server id only after the upload
        // succeeds.
        MessageBean bean = buildSendTxt(participantId, msgType, "");
        bean.mimeType = mimeType;
        bean.description = filePath;
        // File.length returns 0 for a missing file, so a bad path gives fileLength 0 rather than
        // an error.
        bean.fileLength = new File(filePath).length();
        return bean;
    }

    /** 复制一条消息 */
    public static MessageBean newInstance(MessageBean src) {
        // Every field is copied, so any new field must also be added here or copies will lose it.
        MessageBean bean = new MessageBean(src.msgId);
        bean.participantId = src.participantId;
        bean.senderId = src.senderId;
        bean.content = src.content;
        bean.extra = src.extra;
        bean.description = src.description;
        bean.msgType = src.msgType;
        bean.mimeType = src.mimeType;
        bean.status = src.status;
        bean.timestamp = src.timestamp;
        bean.fileLength = src.fileLength;
        bean.unReadCount = src.unReadCount;
        bean.offlineCount = src.offlineCount;
        bean.timeShow = src.timeShow;
        return bean;
    }

    /** 发送失败的消息重发前恢复为发送中 */
    public static void repairSendTxt(MessageBean bean) {
        bean.status = MessageConstant.STATUS_SENDING;
        // A fresh timestamp makes the resent message sort as the newest in timestamp-ordered
        // loads.
        bean.timestamp = System.currentTimeMillis();
    }

    public boolean needTimeShow() {
        return timeShow;
    }

    /**
     * The flag can only be turned on; newInstance carries it over to copies.
     */
    public void showTime() {
        timeShow = true;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /** 大于 0 还有离线消息，0 没有，-1 没有更早的历史 */
    public int getOfflineCount() {
        return offlineCount;
    }

    public void setOfflineCount(int offlineCount) {
        this.offlineCount = offlineCount;
    }

    /** 同一个会话对方的消息视为相同（通知里按联系人计数） */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageBean)) return false;
        MessageBean other = (MessageBean) o;
        // msgId and content are ignored, so two different messages with the same participant and
        // msgType are equal and a HashSet keeps one per conversation. A single chat and a group
        // that share an id still differ by msgType.
        return msgType == other.msgType
                && (participantId == null ? other.participantId == null : participantId.equals(other.participantId));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal beans hash alike; for example,
        // msgType 2 adds 62 to the participant's hash.
        return 31 * msgType + (participantId == null ? 0 : participantId.hashCode());
    }
}
