/*
 * Carries the id of the task whose sign records are requested.
 */
package com.zallevan.officehelper.protocol.send;

public class GetSignRecords {
	private int tId;
	public int gettId() {
		return tId;
	}
	public void settId(int tId) {
		this.tId = tId;
	}

}
