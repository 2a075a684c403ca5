/*
 * Defines a custom IQ query in the "iflytek:iq:rosterext" namespace for fetching the user's
 * relationships from a third-party system. A request serializes as an empty query element. The
 * nested Provider parses the reply, whose query element holds a JSON array as text, into a list of
 * RosterVo objects using Gson, and getRosterExt returns that list.
 */
package com.iflytek.im.smack.contact;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.vo.RosterVo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 同步联系人扩展协议:查询第三方用户关系
 * 
 * 
 */
public class RosterExt extends IQ {
    /** IQ ELEMENT名称 */
    public static final String ELEMENT = "query";
    /** IQ NAMESPACE */
    public static final String NAMESPACE = "iflytek:iq:rosterext";

    private static final String TAG = RosterExt.class.getSimpleName();

    /**
     * Null until a reply is parsed, and it stays null if the JSON cannot be parsed.
     */
    private List<RosterVo> listRosterExt = null;

    public RosterExt() {
        super(ELEMENT, NAMESPACE);
    }

    /** 返回联系人扩展列表 */
    public List<RosterVo> getRosterExt() {
        return listRosterExt;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        // Only closes the start tag, so the request carries no child content.
        xml.rightAngleBracket();
        return xml;
    }

    /** 第三方roster ext查询解析器 */
    public static class Provider extends IQProvider<RosterExt> {

        @Override
        public RosterExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {

            RosterExt rosterExt = new RosterExt();
            // The loop reads the current event without advancing the parser. nextText leaves the
            // parser on the query end tag, so the next pass hits END_TAG and returns the object.
            while (true) {
                switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String elementName = parser.getName();
                    switch (elementName) {
                    case ELEMENT:
                        String text = parser.nextText();
                        UnicLog.d(TAG, text);

                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<RosterVo>>(){}.getType();
                            // A TypeToken is needed so Gson keeps the generic element type; any
                            // parse exception is logged and the list is left unset.
                            rosterExt.listRosterExt = gson.fromJson(text, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UnicLog.e(TAG, e.getMessage(), e);
                        }
                        break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = parser.getName();
                    switch (endTagName) {
                    case ELEMENT:
                        return rosterExt;
                    }
                    break;
                }
            }

        }

    }

}
