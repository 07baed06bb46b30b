/*
 * Identifies a group by groupId with token and lang, the same fields as GroupBase. Because they
 * are separate types, one cannot be passed where the other is expected.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 按群组ID操作的请求（获取群组、修改群名称）
 */
public class RequestGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String token;
	private String lang;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
