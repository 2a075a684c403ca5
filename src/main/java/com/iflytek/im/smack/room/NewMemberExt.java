package com.iflytek.im.smack.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群里新加了成员：群消息（from 为 id@conference）里的 &lt;newmember xmlns='iflytek:x:newmember'&gt;，内容为新成员 GroupMemberVO 的 JSON 数组。
 */
public class NewMemberExt implements ExtensionElement {
    public static final String ELEMENT = "newmember";
    public static final String NAMESPACE = "iflytek:x:newmember";

    private String text;

    public NewMemberExt(String text) {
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

    public static class Provider extends ExtensionElementProvider<NewMemberExt> {
        @Override
        public NewMemberExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            return new NewMemberExt(parser.nextText());
        }
    }
}
