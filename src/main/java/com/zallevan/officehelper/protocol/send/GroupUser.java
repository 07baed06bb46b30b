/*
 * Names one group and one user for a membership change, with token and lang. Nothing records
 * whether the user is being added or removed, so that choice lies with whoever sends the request.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 群组成员操作请求（添加、移除成员）
 */
public class GroupUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String userId;
	private String token;
	private String lang;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
