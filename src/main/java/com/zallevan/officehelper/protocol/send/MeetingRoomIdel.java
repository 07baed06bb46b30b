/*
 * Asks for rooms free between startTime and endTime, both held as Strings, alongside token and
 * lang. Because the times are text, any numeric time must be formatted by the caller, and nothing
 * checks the order of the two.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取空闲会议室请求
 */
public class MeetingRoomIdel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String endTime;
	private String startTime;
	private String token;
	private String lang;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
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
