/*
 * Searches public accounts by a name string, sent with token and lang. name is not trimmed or
 * checked, so an empty or null value passes through as given.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 查询公众号请求
 */
public class PublicaccountResearch implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String token;
	private String lang;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
