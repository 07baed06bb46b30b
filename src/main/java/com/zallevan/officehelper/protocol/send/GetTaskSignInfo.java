/*
 * Carries one int, sId; its accessors are named getsId and setsId, keeping the lower-case s.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取任务签到详情请求
 */
public class GetTaskSignInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sId;

	public int getsId() {
		return sId;
	}

	public void setsId(int sId) {
		this.sId = sId;
	}
}
