/*
 * Serializable request to audit a meeting, with the meeting id, reason, status, token and lang all
 * held as strings.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 审核会议预约请求
 */
public class AuditMeeting implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A String here, while CancelMeeting sends meetingId as an int.
	 */
	private String meetingId;
	private String reason;
	/**
	 * A free String; this class defines no allowed values, so an empty or null reason or status
	 * passes through unchanged.
	 */
	private String status;
	private String token;
	private String lang;

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
