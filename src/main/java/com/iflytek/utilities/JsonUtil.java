/*
 * Turns JSON response bodies from the server into the app's model objects: login results, a user
 * profile, a feed of posts with comments, attachments and likers, a user's space counters and a
 * following list. Each public method parses one body with org.json and copies fields through opt
 * getters, so missing keys become empty strings or zero rather than errors. When the JSON cannot
 * be parsed, the error is printed and null is returned, except that getUserFollowInfo returns an
 * empty list. getDynamicInfo hands nested shared posts to parseApiSource, which recurses down the
 * chain.
 */
package com.iflytek.utilities;

import android.util.Log;

import com.iflytek.jiangxiyun.models.AvatarInfo;
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.jiangxiyun.models.LoginInfo;
import com.iflytek.jiangxiyun.models.UserDynamicAttach;
import com.iflytek.jiangxiyun.models.UserDynamicInfo;
import com.iflytek.jiangxiyun.models.UserFollowingInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.models.UserSpaceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * Reads status, msg and data from the top level. A missing status reads as 0 and a missing msg
	 * or data as an empty string, and if data is an object or array its JSON text is stored.
	 * Returns null when the body is not a JSON object.
	 */
	public static LoginInfo login(String json){
		LoginInfo loginInfo = new LoginInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			loginInfo.setStatus(jsonObject.optInt("status"));
			loginInfo.setMsg(jsonObject.optString("msg"));
			loginInfo.setData(jsonObject.optString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			loginInfo = null;
		}
		return loginInfo;
	}
	
	public static UserInfo getUserInfo(String json){
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			userInfo.setRole(jsonObject.optString("role"));
			String roleString = jsonObject.optString("role");
			// Accounts with this role are turned away by returning null, the same value returned
			// for unparseable JSON.
			if(roleString.equals("教育管理者用户")){
				userInfo = null;
			}
			else{
				userInfo.setUid(jsonObject.optString("uid"));
				userInfo.setLogin(jsonObject.optString("login"));
				userInfo.setLogin_salt(jsonObject.optString("login_salt"));
				userInfo.setImgPrefixUrl(jsonObject.optString("imgPrefixUrl"));
				userInfo.setUname(jsonObject.optString("uname"));
				userInfo.setEmail(jsonObject.optString("email"));
				userInfo.setSex(jsonObject.optString("sex"));
				userInfo.setLocation(jsonObject.optString("location"));
				userInfo.setSchool_id(jsonObject.optString("school_id"));
				userInfo.setSchool(jsonObject.optString("school"));
				userInfo.setIs_audit(jsonObject.optString("is_audit"));
				userInfo.setIs_active(jsonObject.optString("is_active"));
				userInfo.setIs_init(jsonObject.optString("is_init"));
				userInfo.setCtime(jsonObject.optString("ctime"));
				userInfo.setIdentity(jsonObject.optString("identity"));
				userInfo.setDomain(jsonObject.optString("domain"));
				userInfo.setProvince(jsonObject.optString("province"));
				userInfo.setCity(jsonObject.optString("city"));
				userInfo.setArea(jsonObject.optString("area"));
				userInfo.setReg_ip(jsonObject.optString("reg_ip"));
				userInfo.setLang(jsonObject.optString("lang"));
				userInfo.setTimezone(jsonObject.optString("timezone"));
				userInfo.setIs_del(jsonObject.optString("is_del"));
				userInfo.setFirst_letter(jsonObject.optString("first_letter"));
				userInfo.setIntro(jsonObject.optString("intro"));
				userInfo.setLast_login_time(jsonObject.optString("last_login_time"));
				userInfo.setLast_feed_id(jsonObject.optString("last_feed_id"));
				userInfo.setLast_post_time(jsonObject.optString("last_post_time"));
				userInfo.setSearch_key(jsonObject.optString("search_key"));
				userInfo.setCyuid(jsonObject.optString("cyuid"));
				userInfo.setUpdatetime(jsonObject.optString("updatetime"));
				userInfo.setGrade(jsonObject.optString("grade"));
				userInfo.setSubject(jsonObject.optString("subject"));
				userInfo.setTop_level(jsonObject.optString("top_level"));
				userInfo.setSpace_name(jsonObject.optString("space_name"));
				userInfo.setAvatar_original(jsonObject.optString("avatar_original"));
				userInfo.setAvatar_big(jsonObject.optString("avatar_big"));
				userInfo.setAvatar_middle(jsonObject.optString("avatar_middle"));
				userInfo.setAvatar_small(jsonObject.optString("avatar_small"));
				userInfo.setAvatar_tiny(jsonObject.optString("avatar_tiny"));
				userInfo.setAvatar_url(jsonObject.optString("avatar_url"));
				userInfo.setSpace_url(jsonObject.optString("space_url"));
				userInfo.setSpace_link(jsonObject.optString("space_link"));
				userInfo.setSpace_link_no(jsonObject.optString("space_link_no"));
				// cyuser and its userExt1 are optional; an empty JSONObject is used when either is
				// missing, so position and job_title then come out as empty strings.
				JSONObject cyuser = jsonObject.optJSONObject("cyuser");
				JSONObject userExt1 = cyuser == null ? null : cyuser.optJSONObject("userExt1");
				if(userExt1 == null){
					userExt1 = new JSONObject();
				}
				String user_position = userExt1.optString("position");
				// optString turns a JSON null into the text "null", so that text is mapped back to
				// an empty string before it is stored.
				if("null".equals(user_position)){
					user_position ="";
				}
				userInfo.setUser_position(user_position);
				
				String user_title = userExt1.optString("job_title");
				if("null".equals(user_title)){
					user_title ="";
				}
				userInfo.setUser_title(user_title);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			userInfo = null;
		}
		return userInfo;
	}
	
	/**
	 * Parses a page of feed posts. When the caller passes userDynamicInfoArrayList, posts are
	 * appended to it and the returned list stays empty; when it passes null, a new list holding
	 * the posts is returned. A statusCode other than 1, or unparseable JSON, returns null.
	 */
	public static ArrayList<UserDynamicInfo> getDynamicInfo(String json,ArrayList<UserDynamicInfo> userDynamicInfoArrayList){
		try {
			ArrayList<UserDynamicInfo> userDynamicInfoList = new ArrayList<UserDynamicInfo>();
			// Leading byte order marks (U+FEFF) are stripped first, because the JSONObject
			// constructor would reject them ahead of the opening brace.
			while(json.startsWith("\uFEFF")){
				json = json.substring(1);
            }
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.optInt("statusCode") == 1){
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsondata = jsonArray.optJSONObject(i);
					UserDynamicInfo userDynamicInfo = new UserDynamicInfo();
					userDynamicInfo.setFeed_id(jsondata.optString("feed_id"));
					userDynamicInfo.setUid(jsondata.optString("uid"));
					userDynamicInfo.setType(jsondata.optString("type"));
					userDynamicInfo.setApp(jsondata.optString("app"));
					userDynamicInfo.setPublish_time(jsondata.optLong("publish_time"));
					userDynamicInfo.setFrom(jsondata.optString("from"));
					userDynamicInfo.setComment_count(jsondata.optString("comment_count"));
					userDynamicInfo.setRepost_count(jsondata.optString("repost_count"));
					userDynamicInfo.setComment_all_count(jsondata.optString("comment_all_count"));
					userDynamicInfo.setDigg_count(jsondata.optString("digg_count"));
					userDynamicInfo.setIs_repost(jsondata.optString("is_repost"));
					userDynamicInfo.setGid(jsondata.optString("gid"));
					userDynamicInfo.setClient_ip(jsondata.optString("client_ip"));
					userDynamicInfo.setFeed_content(jsondata.optString("feed_content"));
					userDynamicInfo.setDescription(jsondata.optString("description"));
					userDynamicInfo.setOther(jsondata.optString("other"));
					userDynamicInfo.setCtime(jsondata.optString("ctime"));
					userDynamicInfo.setUname(jsondata.optString("uname"));
					userDynamicInfo.setUser_group(jsondata.optString("user_group"));
					userDynamicInfo.setAvatar_big(jsondata.optString("avatar_big"));
					userDynamicInfo.setAvatar_middle(jsondata.optString("avatar_middle"));
					userDynamicInfo.setAvatar_small(jsondata.optString("avatar_small"));
					userDynamicInfo.setRecord_id(jsondata.optString("record_id"));
					userDynamicInfo.setHas_attach(jsondata.optString("has_attach"));
					// Comments are read with strict getters inside their own try block. A missing
					// commentList, or a comment that lacks any field, stops comment reading for
					// this post only. Comments added before the failure are kept and the post is
					// still returned. Example: with three comments and the second lacking
					// user_info, only the first is kept.
					try {
					//获得评论列表
					JSONArray commentList = jsondata.optJSONArray("commentList");
					for (int j = 0; j < commentList.length(); j++) {
						JSONObject commentListObject = commentList.getJSONObject(j);
						DynamicCommentModel dynamicCommentModel = new DynamicCommentModel();
						dynamicCommentModel.setUid(commentListObject.getString("uid"));
						dynamicCommentModel.setContent(commentListObject.getString("content"));
						dynamicCommentModel.setCtime(commentListObject.getLong("ctime"));
						dynamicCommentModel.setComment_id(commentListObject.getString("comment_id"));
						dynamicCommentModel.setUname(commentListObject.getJSONObject("user_info").getString("uname"));
						dynamicCommentModel.setAvatar_middle(commentListObject.getJSONObject("user_info").getString("avatar_middle"));
						userDynamicInfo.getCommentModelList().add(dynamicCommentModel);
					}
					} catch (Exception e) {
						// 评论列表缺失或不完整时忽略
					}
					
					// 该动态带有附件
					if (jsondata.optInt("has_attach") > 0 && jsondata.has("attach")) {

						JSONArray jsonArray2 = jsondata.optJSONArray("attach");

						ArrayList<UserDynamicAttach> userDynamicAttachList = new ArrayList<UserDynamicAttach>();

						for (int j = 0; j < jsonArray2.length(); j++) {
							JSONObject jsondata2 = jsonArray2.optJSONObject(j);
							UserDynamicAttach userDynamicAttach = new UserDynamicAttach();
							userDynamicAttach.setAttach_id(jsondata2.optString("attach_id"));
							userDynamicAttach.setAttach_name(jsondata2.optString("attach_name"));
							userDynamicAttach.setAttach_url(jsondata2.optString("attach_url"));
							userDynamicAttach.setExtension(jsondata2.optString("extension"));
							userDynamicAttach.setSize(jsondata2.optString("size"));
							userDynamicAttachList.add(userDynamicAttach);
						}
						userDynamicInfo.setAttach(userDynamicAttachList);
					}
					
					userDynamicInfo.setFeedType(jsondata.optString("feedType"));
					
					//带点赞用户列表的数据
					if(jsondata.has("diggUsers")){
						JSONArray jsonArray3 = jsondata.optJSONArray("diggUsers");
						ArrayList<String> diggList = new ArrayList<String>();
						for(int j = 0;j<jsonArray3.length();j++){
							diggList.add(jsonArray3.optJSONObject(j).optString("uname"));
						}
						userDynamicInfo.setDiggList(diggList);
					}
					
					// The raw api_source text is stored first. When api_source is an object,
					// parseApiSource then extends the content and may replace the attachments.
					userDynamicInfo.setApi_source(jsondata.optString("api_source"));
					
					if(jsondata.optJSONObject("api_source") != null){
						parseApiSource(jsondata.optJSONObject("api_source"),userDynamicInfo);
					}
					// Exactly one of the two lists receives each post, chosen by whether the
					// caller supplied a list.
					if(userDynamicInfoArrayList!=null){
						userDynamicInfoArrayList.add(userDynamicInfo);
					}
					else{
					userDynamicInfoList.add(userDynamicInfo);
					}

				}
				return userDynamicInfoList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * 分享动态时解析api_source嵌套
	 * 
	 * @param jsondata
	 * @param userDynamicInfo
	 * @throws JSONException 
	 */
	private static void parseApiSource(JSONObject jsondata, UserDynamicInfo userDynamicInfo) throws JSONException {
		// Each level appends a blue "//@uname " marker followed by that level's content to the
		// running feed_content. Example: outer content "Nice" with nested uname "u1" and content
		// "Hi" gives Nice<font color= 'blue'>//@u1 </font>Hi. Recursion continues while a deeper
		// api_source object exists.
		userDynamicInfo.setFeed_content(userDynamicInfo.getFeed_content()+"<font color= 'blue'>//@"+jsondata.optString("uname")+" </font>"+jsondata.optString("feed_content"));
		if(jsondata.optJSONObject("api_source") != null){
			parseApiSource(jsondata.optJSONObject("api_source"),userDynamicInfo);
		}
		else if(jsondata.has("has_attach")&&jsondata.optInt("has_attach")>0){
			JSONArray jsonArray2 = jsondata.optJSONArray("attach");
			ArrayList<UserDynamicAttach> userDynamicAttachList = new ArrayList<UserDynamicAttach>();
			for (int j = 0; j < jsonArray2.length(); j++) {
				JSONObject jsondata2 = jsonArray2.optJSONObject(j);
				UserDynamicAttach userDynamicAttach = new UserDynamicAttach();
				userDynamicAttach.setAttach_id(jsondata2.optString("attach_id"));
				userDynamicAttach.setAttach_name(jsondata2.optString("attach_name"));
				userDynamicAttach.setAttach_url(jsondata2.optString("attach_url"));
				userDynamicAttach.setExtension(jsondata2.optString("extension"));
				userDynamicAttach.setSize(jsondata2.optString("size"));
				userDynamicAttachList.add(userDynamicAttach);
			}
			userDynamicInfo.setAttach(userDynamicAttachList);
			userDynamicInfo.setHas_attach("1");
		}
		
	}

	/**
	 * 获取用户空间信息
	 * 
	 * @param json
	 * @return
	 */
	public static UserSpaceInfo getUserSpaceinfo(String json) {
		while (json.startsWith("\uFEFF")) {
			json = json.substring(1);
		}
		// The whole response body is written to the error log on every call.
		Log.e("UserSpaceInfo", json);
		UserSpaceInfo userSpaceInfo = new UserSpaceInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A statusCode of -1, as a number or a string since optString converts both, means
			// failure and yields null; a body without statusCode is parsed as data.
			if (jsonObject.has("statusCode") && "-1".equals(jsonObject.optString("statusCode"))) {
				return null;
			} else {
				// Counts that are missing, negative or non-numeric become "0", and optInt also
				// converts numeric strings. Example: "12" gives "12" and -3 gives "0".
				if (jsonObject.has("feed_count") && jsonObject.optInt("feed_count") >= 0) {
					userSpaceInfo.setFeed_count(String.valueOf(jsonObject.optInt("feed_count")));
				} else {
					userSpaceInfo.setFeed_count("0");
				}

				if (jsonObject.has("follower_count") && jsonObject.optInt("follower_count") >= 0) {
					userSpaceInfo.setFollower_count(String.valueOf(jsonObject.optInt("follower_count")));
				} else {
					userSpaceInfo.setFollower_count("0");
				}

				if (jsonObject.has("following_count") && jsonObject.optInt("following_count") >= 0) {
					userSpaceInfo.setFollowing_count(String.valueOf(jsonObject.optInt("following_count")));
				} else {
					userSpaceInfo.setFollowing_count("0");
				}

				// The remaining counters get no negative check, so -5 stays "-5". share is stored
				// without a presence check, so a missing share reads "0".
				if (jsonObject.has("userCredit")) {
					userSpaceInfo.setUserCredit(String.valueOf(jsonObject.optInt("userCredit")));
				} else {
					userSpaceInfo.setUserCredit("0");
				}

				if (jsonObject.has("unread_information_total")) {
					userSpaceInfo.setUnread_information_total(String.valueOf(jsonObject.optInt("unread_information_total")));
				} else {
					userSpaceInfo.setUnread_information_total("0");
				}

				if (jsonObject.has("upload_yunpan_count")) {
					userSpaceInfo.setUpload_yunpan_count(String.valueOf(jsonObject.optInt("upload_yunpan_count")));
				} else {
					userSpaceInfo.setUpload_yunpan_count("0");
				}
				
				userSpaceInfo.setShare(String.valueOf(jsonObject.optInt("share")));
				
				// Avatar URLs are grouped into their own object, and absent sizes are empty
				// strings.
				AvatarInfo avatarInfo = new AvatarInfo();
				avatarInfo.setAvatar_original(jsonObject.optString("avatar_original"));
				avatarInfo.setAvatar_big(jsonObject.optString("avatar_big"));
				avatarInfo.setAvatar_middle(jsonObject.optString("avatar_middle"));
				avatarInfo.setAvatar_small(jsonObject.optString("avatar_small"));
				avatarInfo.setAvatar_tiny(jsonObject.optString("avatar_tiny"));
				userSpaceInfo.setAvatar(avatarInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return userSpaceInfo;
	}
	
	/**
	 * 获取用户关注列表
	 * @param json
	 * @return
	 */
	public static ArrayList<UserFollowingInfo> getUserFollowInfo(String json) {
		// Created up front so callers always get a list: it stays empty when status is not "true"
		// or when the JSON cannot be parsed.
		ArrayList<UserFollowingInfo> userFollowList = new ArrayList<UserFollowingInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Matches both the boolean true and the string "true", since optString converts either
			// to that text.
			if("true".equals(jsonObject.optString("status"))){
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				if(jsonArray!=null){
					for(int j=0;j<jsonArray.length();j++){
						JSONObject user = jsonArray.optJSONObject(j);
						UserFollowingInfo userFollowingInfo = new UserFollowingInfo();
						userFollowingInfo.setUid(user.optString("uid"));
						userFollowingInfo.setFid(user.optString("fid"));
						userFollowingInfo.setUname(user.optString("uname"));
						// school is set only when the key is present, leaving the model's default
						// otherwise.
						if(user.has("school")){
							userFollowingInfo.setSchool(user.optString("school"));
						}
						JSONObject follow_state = user.optJSONObject("follow_state");
						// following and follower flags come from the nested follow_state object
						// and read as 0 when its keys are absent.
						userFollowingInfo.setFollowing(follow_state.optInt("following"));
						userFollowingInfo.setFollower(follow_state.optInt("follower"));
						userFollowingInfo.setAvatar_middle(user.optString("avatar_middle"));
						userFollowList.add(userFollowingInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userFollowList;
	}
}
