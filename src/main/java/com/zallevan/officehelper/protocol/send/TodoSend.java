/*
 * Carries the fields of a request that creates a to-do: start and end times as long values, title,
 * token, lang, and a remind flag with a minutes-before value. Each field is read through a getter
 * named after it. Code that gathers properties from getters, as HttpRequest.getProperties does,
 * therefore names them endTime, startTime, title, token, lang, remind and remindTime.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 新建待办请求
 */
public class TodoSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private long endTime;
	private long startTime;
	private String title;
	private String token;
	private String lang;
	/** 是否提醒 */
	private boolean remind;
	/** 提前提醒分钟数：待办在所定时间提醒，为 0 */
	private int remindTime;

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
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

	/**
	 * Named getRemind rather than isRemind, but getter-based property readers still map it to
	 * remind, and as a primitive it is always present.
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
}
