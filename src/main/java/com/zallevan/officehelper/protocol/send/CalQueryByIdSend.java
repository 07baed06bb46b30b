/*
 * Holds the paging parameters of a calendar query: an offset id to start from, a list-mode flag
 * and a direction, each an int that is 0 until set.
 */
package com.zallevan.officehelper.protocol.send;

public class CalQueryByIdSend {
	private int offsetId;
	private int isListMode;
	private int dir;

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public int getIsListMode() {
		return isListMode;
	}

	public void setIsListMode(int isListMode) {
		this.isListMode = isListMode;
	}

	public int getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(int offsetId) {
		this.offsetId = offsetId;
	}
}
