/*
 * Bounds a calendar search with long startTime and endTime, both 0 by default; the class does not
 * check that startTime comes first.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 按时间段查询日程请求
 */
public class SearchCalendarByTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private long endTime;
	private long startTime;

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
