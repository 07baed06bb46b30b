/*
 * Response whose data is a PublicFollowObj, added to the base result and msg fields.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 公共号关注、订阅等操作的返回，data.resObj为关注状态
 */
public class BaseObjectResult extends BaseResult {
	private PublicFollowObj data;

	public PublicFollowObj getData() {
		return data;
	}

	public void setData(PublicFollowObj data) {
		this.data = data;
	}
}
