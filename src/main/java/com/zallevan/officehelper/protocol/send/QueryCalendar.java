/*
 * Asks for length calendar entries starting at the long startTime; SearchCalendarByTime uses a
 * start-and-end range instead.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 按开始时间查询日程请求
 */
public class QueryCalendar implements Serializable {

	private static final long serialVersionUID = 1L;

	private int length;
	private long startTime;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
