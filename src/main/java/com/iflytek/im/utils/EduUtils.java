/*
 * Helpers for share messages: a text message whose whole content is a JSON object with resId and
 * title, wrapped in "#&" and "&#". assembleResource builds such a string. isResourceMessage checks
 * the wrapper with a regex and tries to parse the JSON, and parseResource repeats that match to
 * return the parsed ResourceVo. The title and id helpers build on parseResource and fall back to
 * the raw content or an empty string. parseOriginalUri separately rewrites an image file name to
 * the "original" form.
 */
package com.iflytek.im.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.ResourceVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.UnicLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育模式中开发着用到的工具
 */
public class EduUtils {
    
    private static final String TAG = EduUtils.class.getSimpleName();
    private static final String SUFFIX_ORIGINAL = "original";
    public static final String SHARE_START = "#&";
    public static final String SHARE_END = "&#";

    /**
     * 将原画质图片uri地址转化为高清原画质
     * 
     * @hide
     */
    public static String parseOriginalUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            UnicLog.w(TAG, "parseHDUri but uri is nil.");
            return uri;
        }

        // The file stem is the text between the last '/' and the last '.'. If the stem contains
        // "original", every occurrence of that stem in the uri is replaced by "original"; for
        // example "pics/x_original_2.jpg" becomes "pics/original.jpg".
        int last_index = uri.lastIndexOf(".");
        if (last_index < 0) {
            UnicLog.w(TAG, "parseHDUri but index not fixed:" + uri);
            return uri;
        }

        String preTargets = uri.substring(0, last_index);
        int last_index_pre = preTargets.lastIndexOf("/");
        if (last_index_pre < 0) {
            UnicLog.w(TAG, "parseHDUri but index not fixed:" + uri);
            return uri;
        }

        String oriStr = preTargets.substring(last_index_pre + 1, last_index);
        if (oriStr.contains(SUFFIX_ORIGINAL)) {
            uri = uri.replace(oriStr, SUFFIX_ORIGINAL);
        }

        return uri;
    }
    
    /**
     * 判断是不是一份分享
     */
    public static boolean isResourceMessage(MessageBean msg) {
        boolean is_share = false;
        if (msg == null) {
            return false;
        }
        int type = msg.getMimeType();
        String content = msg.getContent();
        // Only messages with mime type 0 are checked; any other type returns false.
        if (type == 0) {
            // The markers contain no regex metacharacters, so they match literally. Because '.'
            // does not match line breaks by default, content that spans several lines does not
            // count as a share.
            String regx = "^" + SHARE_START + ".*" + SHARE_END + "$";
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(content);

            if (matcher.matches()) {
                String group = matcher.group();
                // This removes every "#&" and "&#", including any inside the JSON, and not only
                // the outer pair.
                String resource_content = group.replace(SHARE_START, "").replace(SHARE_END, "");
                ResourceVo resource = getResourceObject(resource_content);
                if (resource != null) {
                    is_share = true;
                }
            }
        }
        return is_share;
    }
    
    /**
     * 和云端约定，判断是否是json对象，在尝试转换
     */
    public static ResourceVo getResourceObject(String resource) {
        ResourceVo vo = null;
        if (!TextUtils.isEmpty(resource)) {
            // Only text starting with '{' and ending with '}' is parsed. A Gson error is printed
            // and yields null.
            if (resource.startsWith("{") && resource.endsWith("}")) {
                Gson gson = new Gson();
                try {
                    vo = gson.fromJson(resource, ResourceVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return vo;
    }
    
    /**
     * 组装一个分享资源的json对象，resId,title
     * @param resId
     * @param title
     */
    public static String assembleJsonResource(String resId, String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resId", resId);
            jsonObject.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null resId or title is left out of the object. For example, assembleResource("42",
        // "Math") gives #&{"resId":"42","title":"Math"}&#.
        return jsonObject.toString();
    }
    
    /**
     * 组装带分享标记的资源串
     */
    public static String assembleResource(String resId, String title) {
        return SHARE_START + assembleJsonResource(resId, title) + SHARE_END;
    }
    
    /***
     * 分享对象进行解析
     */
    public static ResourceVo parseResource(MessageBean msg) {
        ResourceVo vo = null;
        // The same regex match already run inside isResourceMessage is repeated here to extract
        // the JSON.
        if (isResourceMessage(msg)) {
            String regx = "^" + SHARE_START + ".*" + SHARE_END + "$";
            Pattern pattern = Pattern.compile(regx);
            String content = msg.getContent();

            Matcher matcher = pattern.matcher(content);
            if (matcher.matches()) {
                String group = matcher.group();
                String resource_content = group.replace(SHARE_START, "").replace(SHARE_END, "");
                vo = getResourceObject(resource_content);
            }
        }
        return vo;
    }

    /**
     * 判断MessageBean内容解析出来的标题
     */
    public static String parseResourceTitle(MessageBean msg) {
        String res = "";
        ResourceVo vo = parseResource(msg);
        if (vo == null) {
            // A message that is not a share returns its raw content as the title.
            res = msg.getContent();
        } else {
            res = vo.getTitle();
        }
        return res;
    }

    /**
     * 支持资源的解析，这里面的资源string 采用API分享资源，参数串中的格式
     */
    public static String parseResourceTitle(String resStr) {
        // The string is wrapped in a throwaway outgoing text message so it goes through the same
        // share checks as a received message.
        MessageBean mockBean = MessageBean.buildSendTxt(null,
                -1, resStr);
        return EduUtils.parseResourceTitle(mockBean);
    }

    /**
     * 返回资源对应的resId信息,如果不存在资源则返回为空串
     */
    public static String parseResourceId(MessageBean msg) {
        ResourceVo vo = parseResource(msg);
        // A non-share message returns "" and not null.
        return vo == null ? "" : vo.getResId();
    }
}
