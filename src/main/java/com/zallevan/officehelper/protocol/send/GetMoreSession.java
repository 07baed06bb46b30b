/*
 * Asks for further sessions using an int offset and size; both stay 0 until their setters are
 * called.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取更多会话请求
 */
public class GetMoreSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private int offset;
	private int size;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
