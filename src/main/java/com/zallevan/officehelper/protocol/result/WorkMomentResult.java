/*
 * Response whose data field carries a WorkMomentData, null until setData runs.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 工作圈动态返回
 */
public class WorkMomentResult extends BaseResult {
	private WorkMomentData data;

	public WorkMomentData getData() {
		return data;
	}

	public void setData(WorkMomentData data) {
		this.data = data;
	}
}
