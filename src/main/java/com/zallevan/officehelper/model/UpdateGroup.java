/*
 * Serializable request for renaming a group: it carries the group id and the new name, with the
 * caller's token and language. It only holds the values and checks none of them.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;

/**
 * 修改群组名称的请求
 */
public class UpdateGroup implements Serializable {

	private static final long serialVersionUID = 2329541165040317530L;

	/**
	 * Token and language travel with the rename request; nothing here checks them, so an unset
	 * value stays null.
	 */
	private String token;
	private String lang;
	/**
	 * 群组id
	 */
	private String groupId;
	/**
	 * 新群组名称
	 */
	private String groupName;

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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
