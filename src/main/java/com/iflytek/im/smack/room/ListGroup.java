/*
 * Sends an empty group-list query and parses the reply's text, a JSON array, into a list of
 * GroupVO with Gson. A locally built request keeps listGroup null; the Provider ensures a non-null
 * list on parsed replies.
 */
package com.iflytek.im.smack.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.vo.GroupVO;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 我的群列表。请求：&lt;query xmlns='iflytek:iq:grouplist'/&gt;（get）；
 * 回复：&lt;query xmlns='iflytek:iq:grouplist'&gt;[GroupVO 的 JSON 数组]&lt;/query&gt;。
 */
public class ListGroup extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "iflytek:iq:grouplist";

    private static final String TAG = ListGroup.class.getSimpleName();

    private List<GroupVO> listGroup = null;

    public ListGroup() {
        super(ELEMENT, NAMESPACE);
    }

    /** 群列表；回复里没有群时为空列表 */
    public List<GroupVO> getListGroup() {
        return listGroup;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the start tag with nothing inside, so the request carries no parameters.
        xml.rightAngleBracket();
        return xml;
    }

    public static class Provider extends IQProvider<ListGroup> {
        @Override
        public ListGroup parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            ListGroup listGroup = new ListGroup();
            String text = parser.nextText();
            try {
                // TypeToken keeps the List element type, so Gson builds GroupVO objects rather
                // than generic maps.
                java.lang.reflect.Type type = new TypeToken<List<GroupVO>>() {}.getType();
                listGroup.listGroup = new Gson().fromJson(text, type);
            } catch (Exception e) {
                UnicLog.e(TAG, e.getMessage(), e);
            }
            // Covers both a failed parse and a null result from Gson, for example on an empty
            // body.
            if (listGroup.listGroup == null) {
                listGroup.listGroup = new java.util.ArrayList<GroupVO>();
            }
            return listGroup;
        }
    }
}
