/*
 * Names a conversation by msgType and target for deletion, together with token and lang. Every
 * field is a String, including unReadSize, so a count must be turned into text by the caller, and
 * null means not set.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 删除会话消息请求
 */
public class DeleteMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgType;
	private String target;
	private String unReadSize;
	private String token;
	private String lang;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getUnReadSize() {
		return unReadSize;
	}

	public void setUnReadSize(String unReadSize) {
		this.unReadSize = unReadSize;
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
