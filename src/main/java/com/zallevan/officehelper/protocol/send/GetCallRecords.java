/*
 * Requests one page of call records. length, offsetId and type are all ints defaulting to 0, so an
 * unset field cannot be told apart from an explicit 0.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取通话记录请求
 */
public class GetCallRecords implements Serializable {

	private static final long serialVersionUID = 1L;

	private int length;
	private int offsetId;
	private int type;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(int offsetId) {
		this.offsetId = offsetId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
