/*
 * Fetches the messages of one session, picked by the target string and an int type, with offsetId
 * and size as the paging pair. The ints default to 0 and target to null.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取会话消息请求
 */
public class GetSessionMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int offsetId;
	private int size;
	private String target;
	private int type;

	public int getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(int offsetId) {
		this.offsetId = offsetId;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
