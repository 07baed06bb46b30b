/*
 * Targets one user by userId, carrying token and lang as well. No field records whether the action
 * is a follow or an unfollow, so that choice lies outside this object.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 工作圈关注/取消关注用户请求
 */
public class FocusUserSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String token;
	private String lang;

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
