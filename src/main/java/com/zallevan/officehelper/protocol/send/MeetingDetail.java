/*
 * Asks for one meeting by its meetingId string, with token and lang. ReceiptMeeting has the same
 * meetingId, token and lang fields and adds remark and status.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取会议详情请求
 */
public class MeetingDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String meetingId;
	private String token;
	private String lang;

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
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
