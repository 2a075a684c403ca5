/*
 * Extension element that holds one group id as the xgroup element in the iflytek:x:xgroup
 * namespace. TextExt writes it out, and the nested Provider builds it again from incoming XML.
 */
package com.iflytek.im.smack.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群解散或自己被移出：&lt;xgroup xmlns='iflytek:x:xgroup'&gt;，内容为群 id。
 */
public class XGroupExt extends TextExt {
    public static final String ELEMENT = "xgroup";
    public static final String NAMESPACE = "iflytek:x:xgroup";

    public XGroupExt(String text) {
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

    public static class Provider extends ExtensionElementProvider<XGroupExt> {
        @Override
        public XGroupExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            // nextText reads the element's text and leaves the parser on the closing tag. An empty
            // element gives an empty string, not null.
            return new XGroupExt(parser.nextText());
        }
    }
}
