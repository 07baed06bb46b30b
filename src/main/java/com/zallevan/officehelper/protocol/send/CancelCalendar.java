/*
 * Serializable request naming a calendar entry by its int calId, plus a delAll int, token and
 * lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 删除日程请求
 */
public class CancelCalendar implements Serializable {

	private static final long serialVersionUID = 1L;

	private int calId;
	/**
	 * An int flag rather than a boolean; unset it is 0, as is calId.
	 */
	private int delAll;
	private String token;
	private String lang;

	public int getCalId() {
		return calId;
	}

	public void setCalId(int calId) {
		this.calId = calId;
	}

	public int getDelAll() {
		return delAll;
	}

	public void setDelAll(int delAll) {
		this.delAll = delAll;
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
