/*
 * Holds two time strings, time and cTime, plus token and lang for a new-comment check. The cTime
 * accessors are getcTime and setcTime, with a lower-case c, which matters to anything that matches
 * accessor names.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 工作圈新评论提醒请求
 */
public class NewReviewSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String time;
	private String cTime;
	private String token;
	private String lang;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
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
