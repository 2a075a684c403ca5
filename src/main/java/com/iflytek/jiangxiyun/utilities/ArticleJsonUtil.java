/*
 * Turns a JSON response into a list of ArticleInfo, copying five string fields from each element
 * of the data array. Any JSONException, such as a missing key, yields null instead of a partial
 * list.
 */
package com.iflytek.jiangxiyun.utilities;

import com.iflytek.jiangxiyun.models.ArticleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析个人文章(日志)列表
 */
public class ArticleJsonUtil {

    /**
     * {"status":1,"data":[{"id","uid","title","content","readcount"}]}; 解析失败返回 null
     */
    public static List<ArticleInfo> getArticleList(String articleJson) {
        List<ArticleInfo> articleList = new ArrayList<ArticleInfo>();
        try {
            // Strips leading U+FEFF byte order marks, which would otherwise make the JSONObject
            // constructor throw. A null argument throws NullPointerException here, and the catch
            // below does not handle it.
            while (articleJson.startsWith("\ufeff")) {
                articleJson = articleJson.substring(1);
            }
            JSONArray array = new JSONObject(articleJson).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ArticleInfo articleInfo = new ArticleInfo();
                // getString throws for a missing key, so one incomplete item turns the whole
                // result into null.
                articleInfo.setId(object.getString("id"));
                articleInfo.setUid(object.getString("uid"));
                articleInfo.setTitle(object.getString("title"));
                articleInfo.setContent(object.getString("content"));
                articleInfo.setReadcount(object.getString("readcount"));
                articleList.add(articleInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            articleList = null;
        }
        return articleList;
    }
}
