/*
 * Parses a top-level JSON array of photo records into PhotoInfo objects, turning each relative
 * savepath into a full location by prefixing a fixed base path.
 */
package com.iflytek.jiangxiyun.utilities;

import com.iflytek.jiangxiyun.models.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoJsonUtil {

	/**
	 * 解析返回的照片数据
	 *
	 * @param photoJson
	 * @return
	 */
	public static  List<PhotoInfo> getPhotoList(String photoJson){
		// An empty array gives an empty list. If the text is not an array, or any record lacks a
		// field or has the wrong type, the result is null and records already read are discarded.
		List<PhotoInfo> photoList=new ArrayList<PhotoInfo>();
		try {
			JSONArray photoJsonArray = new JSONArray(photoJson);
			for(int i=0;i<photoJsonArray.length();i++){
				PhotoInfo photoInfo=new PhotoInfo();
				JSONObject photoObject = photoJsonArray.getJSONObject(i);
				// All eight fields use strict getters, so each record must carry every one of
				// them.
				photoInfo.setAttachId(photoObject.getInt("attachId"));
				photoInfo.setcTime(photoObject.getString("cTime"));
				photoInfo.setCommentCount(photoObject.getInt("commentCount"));
				photoInfo.setId(photoObject.getInt("id"));
				photoInfo.setName(photoObject.getString("name"));
				photoInfo.setReadCount(photoObject.getInt("readCount"));
				photoInfo.setSavepath("http://www.edu-cloud.example/App.EduSNS/Src/data/upload/" + photoObject.getString("savepath"));
				photoInfo.setSize(photoObject.getInt("size"));
				photoList.add(photoInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			photoList = null;
		}
		
		return photoList;
	}
	
}
