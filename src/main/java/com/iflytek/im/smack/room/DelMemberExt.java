/*
 * Carries the raw text of a delmember extension, handed to TextExt unparsed; the nested Provider
 * builds one from incoming XML.
 */
package com.iflytek.im.smack.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群里移除了成员：&lt;delmember xmlns='iflytek:x:delmember'&gt;，内容为被移除成员账号的 JSON 数组；移除者为成员自己时是退群。
 */
public class DelMemberExt extends TextExt {
    public static final String ELEMENT = "delmember";
    public static final String NAMESPACE = "iflytek:x:delmember";

    public DelMemberExt(String text) {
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

    public static class Provider extends ExtensionElementProvider<DelMemberExt> {
        @Override
        public DelMemberExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            // nextText reads the element's text and leaves the parser on its end tag; the JSON
            // array stays an unparsed string.
            return new DelMemberExt(parser.nextText());
        }
    }
}
