/*
 * Requests a page of frequent contacts with int length and offsetId; GetPersonalContact uses the
 * same two-field paging shape.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取常用联系人请求
 */
public class GetCommenContacts implements Serializable {

	private static final long serialVersionUID = 1L;

	private int length;
	private int offsetId;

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
}
