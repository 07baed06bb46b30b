/*
 * Login user details handed back to an authorizing caller. They are filled either by the
 * four-argument constructor or by setters; userPhoto and lang can only be set through setters.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 授权返回给调用方的登录用户信息
 */
public class AuthorUserInfo implements Serializable {
	private String userid;
	private String username;
	private String token;
	private String domain;
	private String userPhoto;
	private String lang;

	/**
	 * The no-argument constructor lets JSON and bean tools create an empty object and then fill it
	 * through setters.
	 */
	public AuthorUserInfo() {
	}

	/**
	 * userPhoto and lang stay null here; set them afterwards if the caller needs them.
	 */
	public AuthorUserInfo(String userid, String username, String token, String domain) {
		this.userid = userid;
		this.username = username;
		this.token = token;
		this.domain = domain;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
