/*
 * One booked slot of a meeting room: start and end times as longs, plus the booker's id and
 * contact. Both times read as 0 when missing, and nothing here orders or compares them.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 会议室被占用的时间段
 */
public class IdleTime implements Serializable {
	private long startTime;
	private long endTime;
	private String creatorId;
	private String contact;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
