/*
 * Represents a "roster" extension element in the "iflytek:x:roster" namespace that announces a
 * contact status update. Its numeric "t" attribute decides whether the current user should be
 * notified. The Provider reads "t" when the element starts and returns the object at the matching
 * end tag, and needNotify is true only when t equals 1.
 */
package com.iflytek.im.smack.contact;

import com.iflytek.im.smack.room.XGroupExt;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 如无特殊说明，本实体协议属于”联系人状态更新通知“协议，有且只有一种用途
 * 
 * 
 */
public class XRosterExt implements ExtensionElement {
    /** XRosterExt ELEMENT名称 */
    public static final String ELEMENT = "roster";

    /** XRosterExt NAMESPACE */
    public static final String NAMESPACE = "iflytek:x:roster";

    private static final String TAG = XGroupExt.class.getSimpleName();

    /** type: 1 需要通知本人 */
    private long type;

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML() {
        // Writes a bare element with neither namespace nor "t" attribute, so the type is not
        // carried when serialized.
        return "<" + getElementName() + "/>";
    }

    /** 是否需要通知本人 */
    public boolean needNotify() {
        return type == 1;
    }

    @Override
    public String toString() {
        return toXML().toString();
    }

    /** 第三方roster ext查询解析器 */
    public static final class Provider extends ExtensionElementProvider {

        @Override
        public XRosterExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            XRosterExt xRosterExt = new XRosterExt();
            while (true) {
                switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String elementName = parser.getName();
                    switch (elementName) {
                    case ELEMENT:
                        try {
                            // A missing attribute yields null, which Long.parseLong rejects with
                            // NumberFormatException; it is caught and logged, and type keeps its
                            // default.
                            xRosterExt.type = Long.parseLong(parser.getAttributeValue("", "t"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            UnicLog.e(TAG, e.getMessage(), e);
                        }

                        // Moves the parser to the roster end tag, so the next loop pass returns
                        // the parsed object.
                        parser.nextText();
                        break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = parser.getName();
                    switch (endTagName) {
                    case ELEMENT:
                        return xRosterExt;
                    }
                    break;
                }
            }
        }

    }

}
