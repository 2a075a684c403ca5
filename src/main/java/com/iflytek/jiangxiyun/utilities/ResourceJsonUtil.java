/*
 * Static parsers turn JSON from the resource service into models: a six-digit padded total, filter
 * lists, resource lists, resource details, a catalog of filter lists keyed by category, and
 * comment lists. Three entry points first strip leading byte order marks. On a JSON error, most
 * methods return what was built so far; only getResourceInfo returns null. The methods share no
 * state.
 */
package com.iflytek.jiangxiyun.utilities;

import com.iflytek.jiangxiyun.models.ResCommentModel;
import com.iflytek.jiangxiyun.models.ResFilterModel;
import com.iflytek.jiangxiyun.models.ResourceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceJsonUtil {

	/**
	 * 解析资源数量信息
	 *
	 * @param resCountRead
	 * @return
	 */
	public static String getResourceCount(String resCountRead) {

		// Falls back to 0, so an invalid document or a missing total yields "000000"; a total of 7
		// becomes "000007".
		int count = 0;
		//去除字符串开头的bom(byte order mark，字节序标记)
		while(resCountRead.startsWith("\uFEFF")){
			// Loops so that several consecutive marks are all removed before parsing.
			resCountRead = resCountRead.substring(1);
		}

		try {

			JSONObject resourceCountJSONArray = new JSONObject(resCountRead);
			count = resourceCountJSONArray.getInt("total");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String resourceCount = String.valueOf(count);

		if(resourceCount == null){
			resourceCount = "000000";
		} else if(resourceCount.length() == 1){
			resourceCount = "00000" + resourceCount;
		} else if(resourceCount.length() == 2){
            resourceCount = "0000" + resourceCount;
        } else if(resourceCount.length() == 3){
            resourceCount = "000" + resourceCount;
        } else if(resourceCount.length() == 4){
            resourceCount = "00" + resourceCount;
        } else if(resourceCount.length() == 5){
            resourceCount = "0" + resourceCount;
        }else if(resourceCount.length() == 6){
			resourceCount = "" + resourceCount;
		} else {
			resourceCount = resourceCount.substring(0, 6);
		}

		return resourceCount;
	}

	public static List<ResFilterModel> getGradeList(String readInJSON) {

		// Created before parsing, so invalid text returns an empty list rather than null, and a
		// failure partway returns the grades read up to that point.
		List<ResFilterModel> gradeList = new ArrayList<ResFilterModel>();

		try {

			// Expects a bare JSON array whose objects carry code and name; a missing key stops the
			// loop at that item.
			JSONArray gradeJSONArray = new JSONArray(readInJSON);

			for (int i = 0; i < gradeJSONArray.length(); i++) {

				JSONObject gradeJSONItem = gradeJSONArray.getJSONObject(i);

				ResFilterModel grade = new ResFilterModel();
				grade.setFilterCode(gradeJSONItem.getString("code"));
				grade.setFilterName(gradeJSONItem.getString("name"));

				gradeList.add(grade);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return gradeList;

	}

	public static List<ResourceInfo> getResourceList(String readInJSON) {

		// Never null; items parsed before a JSONException stay in the returned list.
		List<ResourceInfo> resourceList = new ArrayList<ResourceInfo>();

		try {

			JSONObject resourceJSONObject = new JSONObject(readInJSON);

			JSONArray resourceJSONArray = resourceJSONObject.getJSONArray("data");

			// One formatter is reused for every item of this call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			for (int i = 0; i < resourceJSONArray.length(); i++) {

				JSONObject resourceJSONItem = resourceJSONArray.getJSONObject(i);

				ResourceInfo resource = new ResourceInfo();
				resource.setResName(resourceJSONItem.optString("nametitle"));
				resource.setResId(resourceJSONItem.optString("vendorResId"));
				// utime is cut to its first ten characters and treated as seconds. For example,
				// "1400000000123" becomes 1400000000, and multiplying by 1000 gives the
				// milliseconds the formatter expects.
				resource.setLastModify(sdf.format(Long.parseLong(resourceJSONItem
						.optString("utime").substring(0, 10)) * 1000L));
				resource.setExtension(resourceJSONItem.optString("extension"));
				resource.setViewCount(resourceJSONItem.optInt("vcount"));
				resource.setThumbUrl(resourceJSONItem.optString("thumbUrl"));
				resource.setResUrl(resourceJSONItem.optString("fileurl"));
				resource.setResDescription(resourceJSONItem.optString("desc"));

				//评分数
				resource.setScoreCount(resourceJSONItem.optInt("commentscore"));

				resourceList.add(resource);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resourceList;

	}

	/**
	 * 资源详情信息
	 * @param resJson String
	 * @return ResourceInfo
	 */
	public static ResourceInfo getResourceInfo(String resJson){

		ResourceInfo resource = null;

		try {
			resource = new ResourceInfo();
			// data and data.res are required, so if either is missing the method returns null;
			// every field read below uses opt getters and falls back to a default.
			JSONObject resJsonObject = new JSONObject(resJson);
			//data数据
			JSONObject dataObject = resJsonObject.getJSONObject("data");
			//details数据
			JSONObject res = dataObject.getJSONObject("res");
			//名称
			resource.setResName(res.optString("title"));
			resource.setResName(res.optString("title"));
			//是否被收藏
			resource.setCollect(dataObject.optBoolean("isCollect"));
			//id
			resource.setResId(res.optString("id"));
			//最后修改时间
			resource.setLastModify(res.optString("lastmodify"));
			//文件类型
			resource.setExtension(res.optString("extension"));
			// Missing statistics, prop or scoreInfo objects are replaced by empty ones, so the opt
			// reads below yield 0 or an empty string instead of a NullPointerException.
			JSONObject statistics = res.optJSONObject("statistics");
			if (statistics == null) {
				statistics = new JSONObject();
			}
			resource.setViewCount(statistics.optInt("viewcount"));
			//缩略图
			resource.setThumbUrl(res.optString("thumburl"));
			//文件下载地址
			resource.setResUrl(res.optString("fileurl"));
			//简介
			resource.setResDescription(res.optString("description"));
			//预览url
			resource.setPreviewUrl(res.optString("previewurl"));

			//prop包可以解析到文件大小
			JSONObject prop = dataObject.optJSONObject("prop");
			if (prop == null) {
				prop = new JSONObject();
			}
			//文件大小
			resource.setResSize(prop.optString("size"));

			// 看是否已经评论过 score 是0就是false 不是就是true
			JSONObject scoreInfo = dataObject.optJSONObject("scoreInfo");
			if (scoreInfo == null) {
				scoreInfo = new JSONObject();
			}
			// This score only drives the evaluated flag, while the stored score count comes from
			// statistics.score; a missing score reads as 0 and so counts as not evaluated.
			int score = scoreInfo.optInt("score");
			//评分数
			resource.setScoreCount(statistics.optInt("score"));
			//评论数
			resource.setCommentCount(statistics.optInt("commentcount"));
			resource.setResLength(res.optLong("length"));
			if ( score == 0 ) {
				resource.setEvaluate(false);
			}else {
				resource.setEvaluate(true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			resource = null;
		}

		return resource;
	}

   /**
	* 解析资源目录，返回 map
	* @param readInJSON String
	* @return Map<String, List>
	* */
	public static Map<String,List<ResFilterModel>> getResCatalog(String readInJSON){

		// Filled one category at a time, so a JSONException partway returns the categories already
		// put; the category being parsed when it fails is left out.
		Map<String,List<ResFilterModel>> resourceCatalogMap = new HashMap<String, List<ResFilterModel>>();

		//去除字符串开头的bom(byte order mark，字节序标记)
		while(readInJSON.startsWith("\uFEFF")){
			readInJSON = readInJSON.substring(1);
		}

		try {

			JSONObject resourceInputJSONObjet = new JSONObject(readInJSON);

			//学段
			JSONArray phaseJSONArray = resourceInputJSONObjet.optJSONArray("phases");
			List<ResFilterModel> gradeList = new ArrayList<ResFilterModel>();
			// Entry 0 is always the catch-all with code 0000 and position 0, and real phases get
			// positions 1 to n: two phases give positions 0, 1 and 2.
			gradeList.add(new ResFilterModel("0000", "全部学段", false, 0));
			// The null check in the loop condition means a missing phases array leaves only the
			// catch-all entry.
			for (int i = 0; phaseJSONArray != null && i < phaseJSONArray.length(); i++) {
				ResFilterModel grade = new ResFilterModel();
				JSONObject jsonobject = phaseJSONArray.getJSONObject(i);
				grade.setFilterCode(jsonobject.getString("phaseCode"));
				grade.setFilterName(jsonobject.getString("phaseName"));
                grade.setSelected(false);
				grade.setPosition(i+1);
				gradeList.add(grade);
			}
			resourceCatalogMap.put("phases",gradeList);

			// 科目
			JSONArray disciplineJSONArray = resourceInputJSONObjet.optJSONArray("subjects");
			List<ResFilterModel> subjectList = new ArrayList<ResFilterModel>();
			subjectList.add(new ResFilterModel("0000", "全部学科", false, 0));
			// Same layout as phases: a catch-all at position 0, then subjects from subCode and
			// subName at positions 1 onward.
			for (int i = 0; disciplineJSONArray != null && i < disciplineJSONArray.length(); i++) {
				ResFilterModel subject = new ResFilterModel();
				JSONObject jsonobject = disciplineJSONArray.getJSONObject(i);
				subject.setFilterCode(jsonobject.getString("subCode"));
				subject.setFilterName(jsonobject.getString("subName"));
				subject.setPosition(i+1);
                subject.setSelected(false);
				subjectList.add(subject);
			}
			resourceCatalogMap.put("subjects",subjectList);

			// 版本
			JSONArray publisherJSONArray = resourceInputJSONObjet.optJSONArray("publishers");
			List<ResFilterModel> publisherList = new ArrayList<ResFilterModel>();
			publisherList.add(new ResFilterModel("0000", "全部版本", false, 0));
			// Publishers follow the same pattern, read from pubverCode and pubverName.
			for (int i = 0; publisherJSONArray != null && i < publisherJSONArray.length(); i++) {
				ResFilterModel publisher = new ResFilterModel();
				JSONObject jsonobject = publisherJSONArray.getJSONObject(i);
				publisher.setFilterCode(jsonobject.getString("pubverCode"));
				publisher.setFilterName(jsonobject.getString("pubverName"));
				publisher.setPosition(i+1);
                publisher.setSelected(false);
				publisherList.add(publisher);
			}
			resourceCatalogMap.put("publishers",publisherList);

			// 教材
			JSONArray bookJSONArray = resourceInputJSONObjet.optJSONArray("books");
			List<ResFilterModel> bookList = new ArrayList<ResFilterModel>();
			bookList.add(new ResFilterModel("0000", "全部教材", false, 0));
			// Books follow the same pattern, read from bookCode and bookName.
			for (int i = 0; bookJSONArray != null && i < bookJSONArray.length(); i++) {
				ResFilterModel book = new ResFilterModel();
				JSONObject jsonobject = bookJSONArray.getJSONObject(i);
				book.setFilterCode(jsonobject.getString("bookCode"));
				book.setFilterName(jsonobject.getString("bookName"));
				book.setPosition(i+1);
                book.setSelected(false);
				bookList.add(book);
			}
			resourceCatalogMap.put("books",bookList);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resourceCatalogMap;

	}

	/**
	 * 资源评论列表
	 *
	 * @param jsonStr String
	 * @return List<ResCommentModel>
	 * */
	public static List<ResCommentModel> getResCommentList(String jsonStr){

		// Never null; on a JSON error it returns the comments read so far.
		List<ResCommentModel> resCommentList = new ArrayList<ResCommentModel>();

		//去除字符串开头的bom(byte order mark，字节序标记)
		while(jsonStr.startsWith("\uFEFF")){
			jsonStr = jsonStr.substring(1);
		}

		try {

			JSONObject jsonObj = new JSONObject(jsonStr);

			JSONArray jsonArray = jsonObj.optJSONArray("commentLists");

			// commentCounts may be a number or a numeric string. If it is absent or non-numeric,
			// the count defaults to 0.
			int commentCount = jsonObj.optInt("commentCounts");

			// Every comment item gets the same total from commentCounts, not a value of its own.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++){

				JSONObject resCommentObj = jsonArray.optJSONObject(i);

				ResCommentModel res = new ResCommentModel();
				res.setCommentId(resCommentObj.optString("comment_id"));
				res.setAvatar(resCommentObj.optString("avatar"));
				res.setCommentContent(resCommentObj.optString("content"));
				res.setCommentTime(resCommentObj.optString("ctime"));
				res.setLogin(resCommentObj.optString("login"));
				res.setLoginName(resCommentObj.optString("uname"));
				res.setToCommentId(resCommentObj.optString("to_comment_id"));
				res.setResId(resCommentObj.optString("rid"));
				res.setUserId(resCommentObj.optString("uid"));
				res.setCommentCount(commentCount);
				resCommentList.add(res);

			}

		} catch (JSONException e){
			e.printStackTrace();
		}

		return resCommentList;

	}

}
