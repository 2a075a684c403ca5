package com.iflytek.im.smack.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群解散或自己被移出：&lt;xgroup xmlns='iflytek:x:xgroup'&gt;，内容为群 id。
 */
public class XGroupExt implements ExtensionElement {
    public static final String ELEMENT = "xgroup";
    public static final String NAMESPACE = "iflytek:x:xgroup";

    private String text;

    public XGroupExt(String text) {
        this.text = text;
    }

    /** 元素里的文本 */
    public String getText() {
        return text;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'>" + StringUtils.escapeForXML(text == null ? "" : text) + "</" + ELEMENT + ">";
    }

    public static class Provider extends ExtensionElementProvider<XGroupExt> {
        @Override
        public XGroupExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            return new XGroupExt(parser.nextText());
        }
    }
}
