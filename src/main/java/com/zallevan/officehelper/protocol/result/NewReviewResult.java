/*
 * Response whose data field carries a NewReviewObj, null until set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 工作圈新消息提醒返回
 */
public class NewReviewResult extends BaseResult {
	private NewReviewObj data;

	public NewReviewObj getData() {
		return data;
	}

	public void setData(NewReviewObj data) {
		this.data = data;
	}
}
