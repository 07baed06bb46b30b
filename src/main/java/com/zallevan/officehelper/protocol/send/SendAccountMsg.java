/*
 * Requests the articles of one public account, named by pubAccount, using maxId and sinceId as
 * string bounds and an int method selector. The id fields are Strings that default to null, method
 * defaults to 0, and token and lang travel alongside.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取公众号文章列表请求
 */
public class SendAccountMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String maxId;
	/**
	 * method stays 0 until setMethod is called, so an unset selector looks like an explicit 0.
	 */
	private int method;
	private String pubAccount;
	private String sinceId;
	private String token;
	private String lang;

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public String getPubAccount() {
		return pubAccount;
	}

	public void setPubAccount(String pubAccount) {
		this.pubAccount = pubAccount;
	}

	public String getSinceId() {
		return sinceId;
	}

	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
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
