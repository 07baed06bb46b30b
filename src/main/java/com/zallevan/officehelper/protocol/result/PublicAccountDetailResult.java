/*
 * Response whose data field carries a PublicAccountDetailObj; no validation is applied on set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 公共号结构信息返回
 */
public class PublicAccountDetailResult extends BaseResult {
	private PublicAccountDetailObj data;

	public PublicAccountDetailObj getData() {
		return data;
	}

	public void setData(PublicAccountDetailObj data) {
		this.data = data;
	}
}
