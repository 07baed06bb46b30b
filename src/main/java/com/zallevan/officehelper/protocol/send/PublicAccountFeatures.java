/*
 * Names one public account by pubAccount, with token and lang. Its fields match PublicaccountSend
 * exactly, and no field says whether to follow or unfollow.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 关注/取消关注公众号请求
 */
public class PublicAccountFeatures implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pubAccount;
	private String token;
	private String lang;

	public String getPubAccount() {
		return pubAccount;
	}

	public void setPubAccount(String pubAccount) {
		this.pubAccount = pubAccount;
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
