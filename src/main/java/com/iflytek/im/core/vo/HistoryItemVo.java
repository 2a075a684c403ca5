package com.iflytek.im.core.vo;

/**
 * 一条历史消息（服务端 JSON）：msgId、发送人账号 sender、内容 content、mimeType、时间戳 timestamp（毫秒），
 * 非文本消息另有 extra（文件名或语音秒数）与 fileLength。
 */
public class HistoryItemVo {
    private String msgId;
    private String sender;
    private String content;
    private int mimeType;
    private long timestamp;
    /** 非文本消息：文件名或语音时长（秒） */
    private String extra;
    private long fileLength;

    public String getExtra() {
        return extra;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public int getMimeType() {
        return mimeType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
