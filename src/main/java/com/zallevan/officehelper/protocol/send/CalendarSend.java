/*
 * Serializable request for a new calendar entry: title and content, an all-day flag, long start
 * and end times, type and ownership ints, strings for invitees, alerts and the repeat rule, plus
 * token and lang. Every accessor reads or writes one field directly, with no check that endTime
 * follows startTime.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 新建日程请求
 */
public class CalendarSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	/**
	 * An int flag rather than a boolean; unset it reads 0.
	 */
	private int isAllDay;
	/**
	 * startTime and endTime are longs whose unit this class does not fix; both default to 0.
	 */
	private long startTime;
	private long endTime;
	/**
	 * calType, belongs and contentType are raw ints; this class attaches no meaning to their
	 * values.
	 */
	private int calType;
	private int belongs;
	private int contentType;
	/**
	 * inviteList and alertList each pack a whole list into one String; nothing here builds or
	 * parses that format.
	 */
	private String inviteList;
	private String alertList;
	private String repeateString;
	private String token;
	private String lang;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(int isAllDay) {
		this.isAllDay = isAllDay;
	}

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

	public int getCalType() {
		return calType;
	}

	public void setCalType(int calType) {
		this.calType = calType;
	}

	public int getBelongs() {
		return belongs;
	}

	public void setBelongs(int belongs) {
		this.belongs = belongs;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getInviteList() {
		return inviteList;
	}

	public void setInviteList(String inviteList) {
		this.inviteList = inviteList;
	}

	public String getAlertList() {
		return alertList;
	}

	public void setAlertList(String alertList) {
		this.alertList = alertList;
	}

	public String getRepeateString() {
		return repeateString;
	}

	public void setRepeateString(String repeateString) {
		this.repeateString = repeateString;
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
