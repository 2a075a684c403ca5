/*
 * Gson value object in which only the @Expose fields take part, and time is read when
 * deserializing but left out when serializing.
 */
package com.iflytek.im.core.vo;

import com.google.gson.annotations.Expose;

public class InfoVo {
	@Expose private String infoType;
	@Expose private String content;
	/**
	 * Zero unless the three-argument constructor sets it.
	 */
	@Expose(serialize = false) private long time;
	
	public InfoVo (String infoType, String content) {
		this.infoType = infoType;
		this.content = content;
	}
	
	public InfoVo (String infoType, String content, long time) {
		this.infoType = infoType;
		this.content = content;
		this.time = time;
	}
	
	public String getInfoType() {
		return infoType;
	}
	
	public String getContent() {
		return content;
	}
	
	public long getTime() {
		return time;
	}
	
	@Override
	public String toString() {
		return "InfoVo{" +
				"infoType=" + infoType +
				", content='" + content + '\'' +
				", time=" + time +
				'}';
	}
}
