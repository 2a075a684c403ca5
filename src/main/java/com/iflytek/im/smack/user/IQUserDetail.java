/*
 * User detail query and update, both sent as a query element. A get carries only the jid
 * attribute. A set also carries the JSON of the fields to change, as escaped text.
 * UserDetailProvider turns the JSON body of the reply into a UserDetailVO. Gson reads only fields
 * marked @Expose, so other fields stay at their defaults.
 */
package com.iflytek.im.smack.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.im.vo.UserDetailVO;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户详情。
 * 查询（get）：&lt;query xmlns='iflytek:iq:userdetail' jid='1234567@chat.example'/&gt;；
 * 修改自己的详情（set）：同上，内容为 UserDetailVO 的 JSON；
 * 回复：&lt;query xmlns='iflytek:iq:userdetail'&gt;UserDetailVO 的 JSON（@Expose 字段）&lt;/query&gt;。
 */
public class IQUserDetail extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "iflytek:iq:userdetail";

    private static final String TAG = IQUserDetail.class.getSimpleName();

    /**
     * One static Gson instance for all parses. Gson instances are thread-safe, so providers on
     * different threads can share it.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private String jid;
    private String json;
    private UserDetailVO userDetailContent;

    /** 查询某人的详情 */
    public IQUserDetail(String jid) {
        super(ELEMENT, NAMESPACE);
        this.jid = jid;
        setType(Type.get);
    }

    /** 修改详情，json 为要修改的字段 */
    public IQUserDetail(String jid, String json) {
        super(ELEMENT, NAMESPACE);
        this.jid = jid;
        this.json = json;
        setType(Type.set);
    }

    /**
     * Used only by the provider, which fills in jid and the parsed content itself.
     */
    private IQUserDetail() {
        super(ELEMENT, NAMESPACE);
    }

    public UserDetailVO getUserDetailContent() {
        return userDetailContent;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("jid", jid);
        xml.rightAngleBracket();
        // A get has no json, so the element body stays empty.
        if (json != null) {
            xml.append(StringUtils.escapeForXML(json));
        }
        return xml;
    }

    public static class UserDetailProvider extends IQProvider<IQUserDetail> {
        @Override
        public IQUserDetail parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            IQUserDetail detail = new IQUserDetail();
            detail.jid = parser.getAttributeValue("", "jid");
            // nextText reads the whole body, up to the closing query tag.
            String text = parser.nextText();
            // Bad JSON is logged and not rethrown, so the IQ is still returned with a null
            // userDetailContent. An empty body also parses to null through Gson. Callers must
            // check for null.
            try {
                detail.userDetailContent = GSON.fromJson(text, UserDetailVO.class);
            } catch (Exception e) {
                UnicLog.e(TAG, e.getMessage(), e);
            }
            return detail;
        }
    }
}
