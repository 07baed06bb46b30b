/*
 * User and authorization details handed to a web page at login: user id, name, photo, domain,
 * language, the app token and an access_token. The fields match AuthorUserInfo plus access_token,
 * and the seven-argument constructor sets all of them at once.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * H5应用登录时返回给页面的用户及授权信息
 */
public class H5AuthorInfo implements Serializable {
	private String userid;
	private String username;
	private String userPhoto;
	private String domain;
	private String lang;
	private String token;
	private String access_token;

	public H5AuthorInfo() {
	}

	/**
	 * Every argument is a String, so swapping two of them, such as token and access_token, still
	 * compiles. Keep call sites in this order.
	 */
	public H5AuthorInfo(String userid, String username, String userPhoto, String domain, String lang,
			String token, String access_token) {
		this.userid = userid;
		this.username = username;
		this.userPhoto = userPhoto;
		this.domain = domain;
		this.lang = lang;
		this.token = token;
		this.access_token = access_token;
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

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The getter keeps the underscore, so bean-based serializers derive the key access_token from
	 * this name.
	 */
	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
