/*
 * Parses the data array of a JSON response into FeedInfo objects. Each field is read with opt*
 * getters, so missing keys become "" or 0 instead of errors.
 */
package com.iflytek.jiangxiyun.utilities;

import com.iflytek.jiangxiyun.models.FeedInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析自己发布的动态列表
 */
public class FeedJsonUtil {

    /**
     * {"data":[{"feed_id","uname","feed_content","publish_time"}]}; 不返回 null, 解析失败时返回已解析的部分
     */
    public static List<FeedInfo> getFeedList(String feedJson) {
        List<FeedInfo> feedList = new ArrayList<FeedInfo>();
        try {
            while (feedJson.startsWith("\ufeff")) {
                feedJson = feedJson.substring(1);
            }
            JSONArray array = new JSONObject(feedJson).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FeedInfo feedInfo = new FeedInfo();
                feedInfo.setFeed_id(object.optString("feed_id"));
                feedInfo.setUname(object.optString("uname"));
                feedInfo.setFeed_content(object.optString("feed_content"));
                feedInfo.setPublish_time(object.optLong("publish_time"));
                feedList.add(feedInfo);
            }
        } catch (JSONException e) {
            // On a JSONException, such as a non-object element at index 2, the already added items
            // 0 and 1 are still returned. A broken top level gives an empty list.
            e.printStackTrace();
        }
        return feedList;
    }
}
