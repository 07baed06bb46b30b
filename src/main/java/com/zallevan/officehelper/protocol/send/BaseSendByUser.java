/*
 * Serializable request that adds a userId to the token and lang fields found in BaseSend,
 * declaring them again rather than inheriting them.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 按用户查询的通用请求（关注信息）
 */
public class BaseSendByUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Because this class does not extend BaseSend, code that expects a BaseSend cannot take it.
	 */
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
