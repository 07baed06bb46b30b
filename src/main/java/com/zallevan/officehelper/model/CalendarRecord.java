/*
 * Calendar event shared by system calendar events and server schedules: id identifies the system
 * event and calId the server schedule. It also holds times, an all-day flag, reminder settings and
 * the invite list, and Jackson ignores unknown fields.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 日历事件记录（系统日历事件与服务器日程共用）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarRecord implements Serializable {

	private static final long serialVersionUID = -7710329546624393158L;

	/**
	 * 系统日历事件id
	 */
	private long id;
	/**
	 * 自定义日历id（服务器日程id）
	 */
	private long calId;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 开始时间
	 */
	private long startTime;
	/**
	 * 结束时间
	 */
	private long endTime;
	/**
	 * 是否全天 1是 0否
	 */
	private int isAllDay;
	/**
	 * 是否提醒
	 */
	private boolean remind;
	/**
	 * 提前提醒分钟数
	 */
	private int remindTime;
	/**
	 * 邀请人列表
	 */
	private String inviteList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCalId() {
		return calId;
	}

	public void setCalId(long calId) {
		this.calId = calId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Start and end are plain longs; nothing here keeps end after start.
	 */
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

	/**
	 * isAllDay is an int flag, 1 or 0, not a boolean, so test it against 1.
	 */
	public int getIsAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(int isAllDay) {
		this.isAllDay = isAllDay;
	}

	/**
	 * remind and remindTime are separate fields; nothing here ties them together.
	 */
	public boolean getRemind() {
		return remind;
	}

	public void setRemind(boolean remind) {
		this.remind = remind;
	}

	public int getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(int remindTime) {
		this.remindTime = remindTime;
	}

	public String getInviteList() {
		return inviteList;
	}

	public void setInviteList(String inviteList) {
		this.inviteList = inviteList;
	}

}
