/*
 * Identifies a group by groupId, with token and lang. RequestGroup has the same field set, and no
 * field here says which group action is meant.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 群组操作请求（退出、解散）
 */
public class GroupBase implements Serializable {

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
