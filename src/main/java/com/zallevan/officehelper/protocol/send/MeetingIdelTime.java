/*
 * Queries the free time of one room: roomId picks the room, and date is a long, unlike
 * MeetingRoomIdel, whose times are Strings. date defaults to 0, and nothing here converts or
 * checks it.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取会议室空闲时间请求
 */
public class MeetingIdelTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private long date;
	private String roomId;
	private String token;
	private String lang;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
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
