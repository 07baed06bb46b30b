/*
 * Requests a page of messages with a direction string, dir. Unlike the int paging fields of
 * GetCommenContacts, length and offsetId are Strings here, so numbers must be given as text.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取消息列表请求
 */
public class GetMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dir;
	private String length;
	private String offsetId;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(String offsetId) {
		this.offsetId = offsetId;
	}
}
