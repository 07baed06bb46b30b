/*
 * Bounds an energy query with long startTime and endTime, plus token and lang strings. Both times
 * default to 0, and no ordering between them is enforced here, so the caller must supply a range
 * with startTime no later than endTime.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 工位能耗查询请求
 */
public class EnergyConsume implements Serializable {

	private static final long serialVersionUID = 1L;

	private long startTime;
	private long endTime;
	private String token;
	private String lang;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
