/*
 * Pages the meeting list: length and offsetId are Strings, as in GetMessage, while state is an int
 * that stays 0 unless setState is called.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取会议列表请求
 */
public class MeetingSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String length;
	private String offsetId;
	private int state;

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
