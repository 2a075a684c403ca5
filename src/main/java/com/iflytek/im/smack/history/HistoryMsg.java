/*
 * Builds the chat-log request IQ from the jid, count, timestamp and participant type given at
 * construction. On replies it also carries the parsed HistoryMsgVo.
 */
package com.iflytek.im.smack.history;

import com.iflytek.im.vo.HistoryMsgVo;

import org.jivesoftware.smack.packet.IQ;

/**
 * 历史消息。请求（get）：&lt;query xmlns='iflytek:iq:chatlogs' jid='…' count='20' timestamp='…' type='1'/&gt;，
 * 取 timestamp 之前的 count 条，type 1 单聊、2 群聊；回复内容为 HistoryMsgVo 的 JSON。
 */
public class HistoryMsg extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "iflytek:iq:chatlogs";

    private String participantJid;
    private int count;
    private long timestamp;
    private int participantType;
    /**
     * Filled by HistoryMsgProvider on replies; null on a request built here.
     */
    private HistoryMsgVo historyContent;

    public HistoryMsg(String participantJid, int count, long timestamp, int participantType) {
        super(ELEMENT, NAMESPACE);
        this.participantJid = participantJid;
        this.count = count;
        this.timestamp = timestamp;
        this.participantType = participantType;
    }

    public HistoryMsgVo getHistoryContent() {
        return historyContent;
    }

    public void setHistoryContent(HistoryMsgVo historyContent) {
        this.historyContent = historyContent;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // optAttribute writes jid only when it is non-null; the other three are always written, as
        // decimal strings.
        xml.optAttribute("jid", participantJid);
        xml.attribute("count", String.valueOf(count));
        xml.attribute("timestamp", String.valueOf(timestamp));
        xml.attribute("type", String.valueOf(participantType));
        // Closes the start tag; the request has no child content.
        xml.rightAngleBracket();
        return xml;
    }
}
