/*
 * Answers a registration review: msgId names the item, state is an int result and suggestion is a
 * free-text note. state is 0 until set.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 注册审核请求
 */
public class SendAudit implements Serializable {

	private static final long serialVersionUID = 1L;

	private int state;
	private String suggestion;
	private String msgId;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
