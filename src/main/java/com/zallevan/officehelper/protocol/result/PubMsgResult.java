/*
 * Response whose data field carries a PubMsgObj, held by reference and null until set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 公共号消息发送返回
 */
public class PubMsgResult extends BaseResult {
	private PubMsgObj data;

	public PubMsgObj getData() {
		return data;
	}

	public void setData(PubMsgObj data) {
		this.data = data;
	}
}
