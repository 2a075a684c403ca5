/*
 * Holds the integer codes for message content kinds and delivery states, plus helpers that
 * classify a status and turn it into a short word for logs.
 */
package com.iflytek.im.core.constants;

/**
 * 消息的类型与状态码
 */
public class MessageConstant {

    public static final int MIME_TEXT = 0;
    public static final int MIME_IMAGE = 1;
    public static final int MIME_VOICE = 2;
    public static final int MIME_FILE = 3;
    /** 提示信息，不是用户发的普通消息（ChatRender 用 Info 显示） */
    public static final int MIME_INFO = -1;

    /** 收到的消息（小于 2 的都算收到，见 isMessageRecv） */
    public static final int STATUS_RECV = 1;
    /** 发送中：聊天列表里显示转圈 */
    public static final int STATUS_SENDING = 2;
    /** 已发出，等服务器确认，界面上仍是发送中 */
    public static final int STATUS_SENT = 2;
    /** 服务器已确认 */
    public static final int STATUS_ACK = 3;
    public static final int STATUS_FAILED = 4;
    /** 被服务器拒绝 */
    public static final int STATUS_REJECT = 5;

    public static boolean isNormalMessage(int mimeType) {
        return mimeType != MIME_INFO;
    }

    /**
     * Any status below 2 counts as received, so STATUS_RECV (1) gives true, while STATUS_SENDING,
     * STATUS_SENT (both 2) and higher give false.
     */
    public static boolean isMessageRecv(int status) {
        return status < STATUS_SENDING;
    }

    public static String parseSendStatus(int status) {
        // STATUS_SENT shares the value 2, so it also returns "sending"; a code with no case, such
        // as 7, returns "unknown(7)".
        switch (status) {
            case STATUS_SENDING:
                return "sending";
            case STATUS_FAILED:
                return "failed";
            case STATUS_ACK:
                return "ack";
            case STATUS_RECV:
                return "recv";
            case STATUS_REJECT:
                return "reject";
            default:
                return "unknown(" + status + ")";
        }
    }
}
