/*
 * Carries a discussion-group request made of intro, name, user id, token and lang strings. It is
 * used both to create a group and to add people to one. There are no checks, so which fields a
 * call needs is up to the caller, and the getter names fix the property names sent.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 讨论组请求（创建、加人）
 */
public class UserRoomRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String intro;
	private String name;
	private String userId;
	private String token;
	private String lang;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
