/*
 * Builds the blacklist set request and reads the server's reply as a yes or no result. The request
 * is an empty query element with jid and type attributes. The public constructor makes outgoing
 * requests. BlackListProvider makes an instance with operation 0 and fills blackResult from the
 * reply text.
 */
package com.iflytek.im.smack.user;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 黑名单。请求（set）：&lt;query xmlns='iflytek:iq:blacklist' jid='…' type='1'/&gt;，1 加入，2 移出；
 * 回复：&lt;query xmlns='iflytek:iq:blacklist'&gt;1&lt;/query&gt;，1 表示成功。
 */
public class IQBlackList extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "iflytek:iq:blacklist";

    private String jid;
    private int operate;
    private boolean blackResult;

    public IQBlackList(String jid, int type) {
        super(ELEMENT, NAMESPACE);
        this.jid = jid;
        this.operate = type;
        setType(Type.set);
    }

    public boolean getBlackResult() {
        return blackResult;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // optAttribute leaves jid out when it is null. The type attribute is always written, even
        // for the 0 a parsed reply carries.
        xml.optAttribute("jid", jid);
        xml.attribute("type", String.valueOf(operate));
        xml.rightAngleBracket();
        return xml;
    }

    public static class BlackListProvider extends IQProvider<IQBlackList> {
        @Override
        public IQBlackList parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            IQBlackList iq = new IQBlackList(parser.getAttributeValue("", "jid"), 0);
            // Only a body that is exactly 1 after trimming counts as success. A body of 0, 2,
            // empty or any other text gives false.
            iq.blackResult = "1".equals(parser.nextText().trim());
            return iq;
        }
    }
}
