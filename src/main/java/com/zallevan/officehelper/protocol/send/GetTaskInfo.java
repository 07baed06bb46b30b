/*
 * Carries the id of the task whose details are requested.
 */
package com.zallevan.officehelper.protocol.send;

public class GetTaskInfo {
	private int tId;
	public int gettId() {
		return tId;
	}
	public void settId(int tId) {
		this.tId = tId;
	}

}
