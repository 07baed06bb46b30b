/*
 * Serializable alert record made of an int count, the id of the last user and a long time; the
 * numeric fields read 0 when never set.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 工作圈新消息提醒
 */
public class NewReview implements Serializable {
	private int count;
	private String lastUserId;
	private long time;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLastUserId() {
		return lastUserId;
	}

	public void setLastUserId(String lastUserId) {
		this.lastUserId = lastUserId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
