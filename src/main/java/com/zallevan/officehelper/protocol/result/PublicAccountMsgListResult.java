/*
 * Response whose data field carries a PublicAccountMsgListObj, null until setData is called.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 公共号消息会话列表返回
 */
public class PublicAccountMsgListResult extends BaseResult {
	private PublicAccountMsgListObj data;

	public PublicAccountMsgListObj getData() {
		return data;
	}

	public void setData(PublicAccountMsgListObj data) {
		this.data = data;
	}
}
