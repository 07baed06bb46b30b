/*
 * Identifies one message by its string msgId and carries token and lang alongside it. All three
 * stay null until set, and nothing here checks them.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 删除单条消息请求
 */
public class DeleteMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	private String token;
	private String lang;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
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
