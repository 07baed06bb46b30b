/*
 * Carries a request that marks one message as read, holding the message id and an unread count,
 * both as strings read through plain getters and setters.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 单条消息置为已读请求
 */
public class UpdateMsgRead implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	private String unReadSize;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUnReadSize() {
		return unReadSize;
	}

	public void setUnReadSize(String unReadSize) {
		this.unReadSize = unReadSize;
	}
}
