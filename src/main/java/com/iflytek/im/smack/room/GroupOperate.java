/*
 * Sends a GroupOperateVO as escaped JSON text inside a group IQ and reads the reply body back as a
 * plain string. setGroupOperateVO must be called before sending, or the element is empty. The
 * nested Provider fills result from the reply and leaves content null.
 */
package com.iflytek.im.smack.room;

import com.google.gson.Gson;
import com.iflytek.im.vo.GroupOperateVO;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群操作。请求：&lt;group xmlns='iflytek:iq:group'&gt;GroupOperateVO 的 JSON&lt;/group&gt;，
 * 带操作的为 set，只有 groupCode 的详情查询为 get；
 * 回复：&lt;group xmlns='iflytek:iq:group'&gt;结果&lt;/group&gt;：改动成功为 "1"，建群为新群 id，详情为 GroupVO 的 JSON。
 */
public class GroupOperate extends IQ {
    public static final String ELEMENT = "group";
    public static final String NAMESPACE = "iflytek:iq:group";

    private String content;
    private String result;

    public GroupOperate() {
        super(ELEMENT, NAMESPACE);
    }

    public void setGroupOperateVO(GroupOperateVO vo) {
        // A new Gson serialises the whole VO on each call; by Gson's defaults, null fields are
        // left out.
        content = new Gson().toJson(vo);
    }

    public String getResult() {
        return result;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        if (content != null) {
            // Escaping stops quotes, ampersands and angle brackets in JSON strings from breaking
            // the XML.
            xml.append(StringUtils.escapeForXML(content));
        }
        return xml;
    }

    public static class Provider extends IQProvider<GroupOperate> {
        @Override
        public GroupOperate parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            GroupOperate iq = new GroupOperate();
            // Kept as raw text; its meaning depends on which operation was sent.
            iq.result = parser.nextText();
            return iq;
        }
    }
}
