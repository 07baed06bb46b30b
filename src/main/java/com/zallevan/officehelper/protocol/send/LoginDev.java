/*
 * Reports a push device: devToken, devType and pushType describe it, and token is sent along with
 * them. Unlike DeleteMessage and similar classes, it has no lang field, and all four strings stay
 * null until set.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 推送设备令牌上报请求
 */
public class LoginDev implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devToken;
	private String devType;
	private String pushType;
	private String token;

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

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
