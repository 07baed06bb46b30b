/*
 * Response whose data field carries a PublicObject, stored and returned as is.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 公共号列表返回
 */
public class PublicAccountResult extends BaseResult {
	private PublicObject data;

	public PublicObject getData() {
		return data;
	}

	public void setData(PublicObject data) {
		this.data = data;
	}
}
