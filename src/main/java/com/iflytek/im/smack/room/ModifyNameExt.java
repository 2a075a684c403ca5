/*
 * Wraps the text of an updatename extension, the new group name, in a TextExt; the nested Provider
 * creates one from incoming XML.
 */
package com.iflytek.im.smack.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群改名：&lt;updatename xmlns='iflytek:x:updatename'&gt;，内容为新群名。
 */
public class ModifyNameExt extends TextExt {
    public static final String ELEMENT = "updatename";
    public static final String NAMESPACE = "iflytek:x:updatename";

    public ModifyNameExt(String text) {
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

    public static class Provider extends ExtensionElementProvider<ModifyNameExt> {
        @Override
        public ModifyNameExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            // nextText returns the element's text and moves the parser to the end tag; an empty
            // element gives an empty name.
            return new ModifyNameExt(parser.nextText());
        }
    }
}
