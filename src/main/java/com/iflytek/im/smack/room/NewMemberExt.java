/*
 * Holds the newmember extension's text, a JSON array of new members, without parsing it; the
 * nested Provider reads it from incoming XML.
 */
package com.iflytek.im.smack.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群里新加了成员：群消息（from 为 id@conference）里的 &lt;newmember xmlns='iflytek:x:newmember'&gt;，内容为新成员 GroupMemberVO 的 JSON 数组。
 */
public class NewMemberExt extends TextExt {
    public static final String ELEMENT = "newmember";
    public static final String NAMESPACE = "iflytek:x:newmember";

    public NewMemberExt(String text) {
        super(text);
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public static class Provider extends ExtensionElementProvider<NewMemberExt> {
        @Override
        public NewMemberExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            // nextText leaves the parser on the end tag; the text is kept as is, and turning it
            // into GroupMemberVO objects is left to the reader of the extension.
            return new NewMemberExt(parser.nextText());
        }
    }
}
