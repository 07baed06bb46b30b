/*
 * Carries a request that marks a conversation's messages as read, with the message type, the
 * target and an unread count, all held as strings. Because the count is a String, callers format
 * it themselves, and the getter names give the property names msgType, target and unReadSize.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 会话消息置为已读请求
 */
public class UpdateMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgType;
	private String target;
	private String unReadSize;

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
}
