/*
 * Turns a chat-log reply into a HistoryMsg by reading the jid attribute and parsing the element's
 * text as HistoryMsgVo JSON with Gson.
 */
package com.iflytek.im.smack.history.provider;

import com.google.gson.Gson;
import com.iflytek.im.smack.history.HistoryMsg;
import com.iflytek.im.vo.HistoryMsgVo;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析 iflytek:iq:chatlogs 的回复
 */
public class HistoryMsgProvider extends IQProvider<HistoryMsg> {

    private static final String TAG = HistoryMsgProvider.class.getSimpleName();

    @Override
    public HistoryMsg parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
            SmackException {
        // Only jid is taken from the reply; count, timestamp and type stay 0.
        HistoryMsg iq = new HistoryMsg(parser.getAttributeValue("", "jid"), 0, 0, 0);
        String text = parser.nextText();
        HistoryMsgVo vo = null;
        try {
            vo = new Gson().fromJson(text, HistoryMsgVo.class);
        } catch (Exception e) {
            UnicLog.e(TAG, e.getMessage(), e);
        }
        // A null or unparseable body gives an empty HistoryMsgVo, so getHistoryContent is non-null
        // on parsed replies.
        iq.setHistoryContent(vo != null ? vo : new HistoryMsgVo());
        return iq;
    }
}
