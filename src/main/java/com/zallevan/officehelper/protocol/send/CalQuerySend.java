/*
 * Serializable query request made only of int fields, with no token or lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 日程列表查询请求
 */
public class CalQuerySend implements Serializable {

	private static final long serialVersionUID = 1L;

	private int calType;
	private int dir;
	/**
	 * An int flag, not a boolean, so any value passes; unset it is 0.
	 */
	private int isListMode;
	/**
	 * Unchecked, so 0 or a negative number is sent as is.
	 */
	private int length;
	private int state;

	public int getCalType() {
		return calType;
	}

	public void setCalType(int calType) {
		this.calType = calType;
	}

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

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
