/*
 * Asks for a page of mail records, given by a starting offset id and a length.
 */
package com.zallevan.officehelper.protocol.send;

public class GetMailRecords {

	private int offsetId;
	private int length;

	public int getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(int offsetId) {
		this.offsetId = offsetId;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
