/*
 * Serializable request carrying a userID string with token and lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 删除日程共享人请求
 */
public class CalenderDeleteSahre implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Spelled userID with a capital ID, unlike userId in the other requests, so its accessors are
	 * getUserID and setUserID.
	 */
	private String userID;
	private String token;
	private String lang;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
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
