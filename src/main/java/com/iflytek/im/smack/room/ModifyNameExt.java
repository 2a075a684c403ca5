package com.iflytek.im.smack.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群改名：&lt;updatename xmlns='iflytek:x:updatename'&gt;，内容为新群名。
 */
public class ModifyNameExt implements ExtensionElement {
    public static final String ELEMENT = "updatename";
    public static final String NAMESPACE = "iflytek:x:updatename";

    private String text;

    public ModifyNameExt(String text) {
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

    public static class Provider extends ExtensionElementProvider<ModifyNameExt> {
        @Override
        public ModifyNameExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            return new ModifyNameExt(parser.nextText());
        }
    }
}
