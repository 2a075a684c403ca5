/*
 * Static parsers turn JSON strings for the network disk into model objects: a zero-padded total
 * count, a list of UserShareInfo with nested NetDiskResInfo, and a single NetDiskResDetailInfo.
 * The methods share no state and can be called in any order. They differ on failure: the count
 * falls back to 0, while the two object parsers return null rather than a partial result.
 */
package com.iflytek.jiangxiyun.utilities;

import com.iflytek.jiangxiyun.models.NetDiskResDetailInfo;
import com.iflytek.jiangxiyun.models.NetDiskResInfo;
import com.iflytek.jiangxiyun.models.UserShareInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDiskResJsonUtil {
    /**
     * 解析网盘资源数量
     *
     * @param jsonFile String
     * @return String
     */
    public static String getResourceCount(String jsonFile) {

        // Stays 0 if the text is not valid JSON or lacks an integer total, which gives "000000".
        int count = 0;

        try {

            JSONObject resourceCountJSONArray = new JSONObject(jsonFile);
            count = resourceCountJSONArray.getInt("total");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resourceCount = String.valueOf(count);

        // Pads the decimal count to six characters; for example, a total of 42 has length 2 and
        // becomes "000042".
        if (resourceCount == null) {
            resourceCount = "000000";
        } else if (resourceCount.length() == 1) {
            resourceCount = "00000" + resourceCount;
        } else if (resourceCount.length() == 2) {
            resourceCount = "0000" + resourceCount;
        } else if (resourceCount.length() == 3) {
            resourceCount = "000" + resourceCount;
        } else if (resourceCount.length() == 4) {
            resourceCount = "00" + resourceCount;
        } else if (resourceCount.length() == 5) {
            resourceCount = "0" + resourceCount;
        } else if (resourceCount.length() == 6) {
            resourceCount = "" + resourceCount;
        } else {
            resourceCount = resourceCount.substring(0, 6);
        }

        return resourceCount;
    }

    /**
     * 解析我的分享列表
     *
     * @param jsonFile String
     * @return List<UserShareInfo>
     */
    public static List<UserShareInfo> getResourceList(String jsonFile) {

        List<UserShareInfo> resourceList = null;

        try {
            // Every field below uses strict get getters, so a missing or mistyped field in any
            // item throws JSONException, and the catch then discards every item already added.
            resourceList = new ArrayList<UserShareInfo>();
            JSONObject resourceJSONObject = new JSONObject(jsonFile);

            JSONArray resourceJSONArray = resourceJSONObject.getJSONArray("data");

            for (int i = 0; i < resourceJSONArray.length(); i++) {

                JSONObject resourceJSONItem = resourceJSONArray.getJSONObject(i);
                UserShareInfo userShareInfo = new UserShareInfo();
                userShareInfo.setId(resourceJSONItem.getLong("id"));
                userShareInfo.setUid(resourceJSONItem.getString("uid"));
                // resourceinfo is read as a string that holds its own JSON document, so it is
                // parsed a second time into a separate JSONObject.
                String strJson = resourceJSONItem.getString("resourceinfo");
                JSONObject resourceinfo = new JSONObject(strJson);
                NetDiskResInfo res = new NetDiskResInfo();
                res.setId(resourceinfo.getString("id"));
                res.setResName(resourceinfo.getString("resName"));
                res.setExtension(resourceinfo.getString("extension"));
                res.setSize(resourceinfo.getLong("size"));
                res.setThumbnail(resourceinfo.getString("thumbnail"));
                res.setDownloadpath(resourceinfo.getString("downloadpath"));
                userShareInfo.setResourceinfo(res);
                userShareInfo.setSharetime(resourceJSONItem.getString("sharetime"));
                resourceList.add(userShareInfo);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            resourceList = null;
        }

        return resourceList;

    }

    /**
     * 资源详情信息
     *
     * @param resJson String
     * @return NetDiskResDetailInfo
     */
    public static NetDiskResDetailInfo parseResourceDetailInfo(String resJson) {

        NetDiskResDetailInfo resourceDetailInfo = null;

        try {
            // Unlike the list parser, this one uses opt getters, so missing keys give empty
            // strings, 0 or false instead of failing; only text that is not a JSON object yields
            // null.
            resourceDetailInfo = new NetDiskResDetailInfo();
            JSONObject resJsonObject = new JSONObject(resJson);

            resourceDetailInfo.setFid(resJsonObject.optString("fid"));
            resourceDetailInfo.setName(resJsonObject.optString("name"));
            resourceDetailInfo.setExtension(resJsonObject.optString("extension"));
            resourceDetailInfo.setCreatetime(resJsonObject.optLong("createtime"));
            resourceDetailInfo.setLength(resJsonObject.optLong("length"));
            resourceDetailInfo.setCollect(resJsonObject.optBoolean("isCollect"));//是否被收藏
            resourceDetailInfo.setUrl(resJsonObject.optString("url"));
            //缩略图
            JSONObject thumJsonObj = resJsonObject.optJSONObject("thumbnails");
            // A missing or non-object thumbnails value gives an empty iterator, so the thumbnail
            // list ends up empty but never null.
            Iterator<String> iterator = thumJsonObj != null ? thumJsonObj.keys() : new ArrayList<String>().iterator();
            List<String> thu = new ArrayList<String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Only the values are kept and the keys are dropped; the list order follows the
                // JSONObject's key iteration.
                String thumurl = thumJsonObj.getString(key);
                thu.add(thumurl);
            }
            resourceDetailInfo.setThumbnails(thu);
        } catch (JSONException e) {
            e.printStackTrace();
            resourceDetailInfo = null;
        }

        return resourceDetailInfo;

    }

}
