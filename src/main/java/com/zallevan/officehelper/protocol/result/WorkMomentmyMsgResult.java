/*
 * Response whose data field carries a WorkMomentmyMsgObj, null until set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 工作圈我的消息返回
 */
public class WorkMomentmyMsgResult extends BaseResult {
	private WorkMomentmyMsgObj data;

	public WorkMomentmyMsgObj getData() {
		return data;
	}

	public void setData(WorkMomentmyMsgObj data) {
		this.data = data;
	}
}
