/*
 * Changes how messages from one public account are received: pubAccount names the account and
 * receiveState is an int state. receiveState starts at 0, so if setReceiveState is never called
 * the field holds 0 rather than being unset.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 修改公众号消息接收状态请求
 */
public class PublicUpdateState implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pubAccount;
	private int receiveState;
	private String token;
	private String lang;

	public String getPubAccount() {
		return pubAccount;
	}

	public void setPubAccount(String pubAccount) {
		this.pubAccount = pubAccount;
	}

	public int getReceiveState() {
		return receiveState;
	}

	public void setReceiveState(int receiveState) {
		this.receiveState = receiveState;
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
