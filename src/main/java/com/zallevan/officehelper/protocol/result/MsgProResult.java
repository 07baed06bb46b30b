/*
 * Response pairing a message id with the MsgResult of a newly created message; the two fields are
 * set independently, so nothing here ties the id to the message's own content.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.MsgResult;

/**
 * 新建消息返回：服务器生成的消息id和消息
 */
public class MsgProResult extends BaseResult {
	private String msgId;
	private MsgResult message;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public MsgResult getMessage() {
		return message;
	}

	public void setMessage(MsgResult message) {
		this.message = message;
	}
}
