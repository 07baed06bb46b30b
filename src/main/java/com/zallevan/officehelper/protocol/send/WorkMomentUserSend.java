/*
 * Carries a request for one user's work-circle posts: offsetId and userId strings plus token and
 * lang. Here the offset is a String, so leaving it null drops it from getter-based parameter maps
 * instead of sending 0.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取某用户工作圈动态请求
 */
public class WorkMomentUserSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String offsetId;
	private String userId;
	private String token;
	private String lang;

	public String getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(String offsetId) {
		this.offsetId = offsetId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
