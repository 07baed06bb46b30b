/*
 * Serializable request reporting a device token and a device type together with the request token
 * and lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 百度云推送设备令牌上报请求
 */
public class BaiduSend implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * devToken and token are separate fields of the same type; swapping them would still compile
	 * but send the wrong value.
	 */
	private String devToken;
	private String devType;
	private String token;
	private String lang;

	public String getDevToken() {
		return devToken;
	}

	public void setDevToken(String devToken) {
		this.devToken = devToken;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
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
