/*
 * Serializable request with an int meetingId, token and lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 取消会议预约请求
 */
public class CancelMeeting implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int here, unlike the String meetingId in AuditMeeting, so a caller holding the id as text
	 * must parse it first.
	 */
	private int meetingId;
	private String token;
	private String lang;

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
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
