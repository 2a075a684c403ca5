package com.iflytek.im.core.constants;

/**
 * 消息的类型与状态码
 */
public class MessageConstant {

    public static final int MIME_TEXT = 0;
    public static final int MIME_IMAGE = 1;
    public static final int MIME_VOICE = 2;
    public static final int MIME_FILE = 3;
    /** 提示信息，不是用户发的普通消息 */
    public static final int MIME_INFO = 4;

    public static final int STATUS_SENDING = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_SENT = 2;
    /** 服务器已确认 */
    public static final int STATUS_ACK = 3;
    /** 收到的消息 */
    public static final int STATUS_RECV = 4;
    /** 被服务器拒绝 */
    public static final int STATUS_REJECT = 5;

    public static boolean isNormalMessage(int mimeType) {
        return mimeType != MIME_INFO;
    }

    public static boolean isMessageRecv(int status) {
        return status == STATUS_RECV;
    }

    public static String parseSendStatus(int status) {
        switch (status) {
            case STATUS_SENDING:
                return "sending";
            case STATUS_FAILED:
                return "failed";
            case STATUS_SENT:
                return "sent";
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
