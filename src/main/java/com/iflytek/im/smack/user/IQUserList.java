/*
 * Fuzzy user search request, and the base for other requests whose reply is a JSON array of
 * UserDetailVO. The request body is the escaped content string. Subclasses pass their own
 * namespace through the protected constructor. Each provider hands a new instance to readUsers,
 * which fills the users list from the reply text.
 */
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
 * 模糊搜索用户。请求（get）内容为搜索的账号或 jid。
 * 回复：&lt;query xmlns='iflytek:iq:searchuser'&gt;[UserDetailVO 的 JSON 数组]&lt;/query&gt;。
 */
public class IQUserList extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "iflytek:iq:searchuser";

    private static final String TAG = IQUserList.class.getSimpleName();

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private String content;
    private List<UserDetailVO> users;

    public IQUserList(String keyword) {
        this(NAMESPACE, keyword);
    }

    /** 回复同为 UserDetailVO 的 JSON 数组的其他请求（推荐好友、手机号匹配）也用它 */
    protected IQUserList(String namespace, String content) {
        super(ELEMENT, namespace);
        this.content = content;
    }

    /**
     * Null on an outgoing request. It is also null after a reply whose JSON failed to parse or was
     * empty.
     */
    public List<UserDetailVO> getUserList() {
        return users;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // With null content the query element is written with no body.
        if (content != null) {
            xml.append(StringUtils.escapeForXML(content));
        }
        return xml;
    }

    public static class UserListProvider extends IQProvider<IQUserList> {
        @Override
        public IQUserList parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            return readUsers(new IQUserList(null), parser);
        }
    }

    /**
     * Generic, so each provider gets its own subtype back. The cast to IQUserList lets the code
     * reach the private users field through T.
     */
    static <T extends IQUserList> T readUsers(T iq, XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = parser.nextText();
        try {
            // TypeToken keeps the generic List<UserDetailVO> type, which a plain class literal
            // cannot express. This makes Gson build UserDetailVO elements.
            java.lang.reflect.Type type = new TypeToken<List<UserDetailVO>>() {}.getType();
            ((IQUserList) iq).users = GSON.fromJson(text, type);
        } catch (Exception e) {
            // If parsing fails, the error is logged and the IQ is returned with users still null.
            UnicLog.e(TAG, e.getMessage(), e);
        }
        return iq;
    }
}
