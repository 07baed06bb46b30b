/*
 * Carries only the id of the task that a cancel request targets.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 取消任务
 * 
 */
public class CancelTask {

	private int tId;

	public int gettId() {
		return tId;
	}

	public void settId(int tId) {
		this.tId = tId;
	}
}
