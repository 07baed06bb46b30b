/*
 * Response whose data field carries a WorkMomentReviewObj, held by reference with no checks on
 * set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 工作圈动态详情(评论和赞)返回
 */
public class WorkMomentReviewResult extends BaseResult {
	private WorkMomentReviewObj data;

	public WorkMomentReviewObj getData() {
		return data;
	}

	public void setData(WorkMomentReviewObj data) {
		this.data = data;
	}
}
