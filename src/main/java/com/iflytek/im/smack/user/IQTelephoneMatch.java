package com.iflytek.im.smack.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.vo.UserDetailVO;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 手机号匹配用户。请求（get）内容为手机号的 JSON 数组，如 ["13800000000"]。
 * 回复：&lt;query xmlns='iflytek:iq:telephonematch'&gt;[UserDetailVO 的 JSON 数组]&lt;/query&gt;。
 */
public class IQTelephoneMatch extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "iflytek:iq:telephonematch";

    private static final String TAG = IQTelephoneMatch.class.getSimpleName();

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private String content;
    private List<UserDetailVO> users;

    public IQTelephoneMatch(String phones) {
        super(ELEMENT, NAMESPACE);
        content = phones;
    }

    public List<UserDetailVO> getUsers() {
        return users;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        if (content != null) {
            xml.append(StringUtils.escapeForXML(content));
        }
        return xml;
    }

    public static class TelephoneMatchProvider extends IQProvider<IQTelephoneMatch> {
        @Override
        public IQTelephoneMatch parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            IQTelephoneMatch iq = new IQTelephoneMatch(null);
            String text = parser.nextText();
            try {
                java.lang.reflect.Type type = new TypeToken<List<UserDetailVO>>() {}.getType();
                iq.users = GSON.fromJson(text, type);
            } catch (Exception e) {
                UnicLog.e(TAG, e.getMessage(), e);
            }
            return iq;
        }
    }
}
