/*
 * Response whose data field carries a PublicAccountMsgObj; it is null until set and is not checked
 * on set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 公共号消息列表返回
 */
public class PublicAccountmsgResult extends BaseResult {
	private PublicAccountMsgObj data;

	public PublicAccountMsgObj getData() {
		return data;
	}

	public void setData(PublicAccountMsgObj data) {
		this.data = data;
	}
}
