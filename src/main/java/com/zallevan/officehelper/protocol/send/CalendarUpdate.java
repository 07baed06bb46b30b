/*
 * Serializable calendar entry with every field of CalendarSend plus calId, editAll and remindType.
 * Each accessor reads or writes one field with no checks, so the object can hold partial data for
 * a while before it is sent.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 修改日程请求，新建日程时也用来暂存界面上的日程数据
 */
public class CalendarUpdate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alertList;
	private int belongs;
	/**
	 * An int that reads 0 until set, so an entry that has no id yet carries 0 here.
	 */
	private int calId;
	private int calType;
	private String content;
	private int contentType;
	/**
	 * An int flag, not a boolean; unset it is 0.
	 */
	private int editAll;
	/**
	 * endTime and startTime are longs, 0 by default; nothing checks their order, so an end before
	 * the start passes through.
	 */
	private long endTime;
	/**
	 * One String, not a collection, so adding a guest means rewriting the whole string.
	 */
	private String inviteList;
	private int isAllDay;
	/**
	 * Another raw int with no values defined in this class.
	 */
	private int remindType;
	private String repeateString;
	private long startTime;
	private String title;
	private String token;
	private String lang;

	public String getAlertList() {
		return alertList;
	}

	public void setAlertList(String alertList) {
		this.alertList = alertList;
	}

	public int getBelongs() {
		return belongs;
	}

	public void setBelongs(int belongs) {
		this.belongs = belongs;
	}

	public int getCalId() {
		return calId;
	}

	public void setCalId(int calId) {
		this.calId = calId;
	}

	public int getCalType() {
		return calType;
	}

	public void setCalType(int calType) {
		this.calType = calType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getEditAll() {
		return editAll;
	}

	public void setEditAll(int editAll) {
		this.editAll = editAll;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getInviteList() {
		return inviteList;
	}

	public void setInviteList(String inviteList) {
		this.inviteList = inviteList;
	}

	public int getIsAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(int isAllDay) {
		this.isAllDay = isAllDay;
	}

	public int getRemindType() {
		return remindType;
	}

	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}

	public String getRepeateString() {
		return repeateString;
	}

	public void setRepeateString(String repeateString) {
		this.repeateString = repeateString;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
