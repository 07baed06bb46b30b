/*
 * Deletes one post named by an int msgId, together with token and lang. DeleteMessage keeps msgId
 * as a String, so the two classes are not interchangeable.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 删除工作圈动态请求
 */
public class NewsDelSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private int msgId;
	private String token;
	private String lang;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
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
