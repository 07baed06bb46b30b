/*
 * Carries a request for a page of work-circle posts: an int maxId plus token and lang. Because
 * maxId is a primitive, it is sent as 0 when it was never set.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取工作圈动态列表请求
 */
public class WorkMomentSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private int maxId;
	private String token;
	private String lang;

	public int getMaxId() {
		return maxId;
	}

	public void setMaxId(int maxId) {
		this.maxId = maxId;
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
