/*
 * Holds the two tokens, devToken and token, that a logoff message carries; both stay null until
 * set.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 发送下线的消息
 */
public class SendLogoff {

	private String devToken;
	private String token;

	public String getDevToken() {
		return devToken;
	}

	public void setDevToken(String devToken) {
		this.devToken = devToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
