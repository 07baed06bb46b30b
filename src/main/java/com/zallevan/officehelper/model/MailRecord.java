/*
 * Holds a mail's sender, title and time as a Jackson-filled bean that ignores unknown JSON keys.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 邮件记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailRecord implements Serializable {

	private static final long serialVersionUID = -117064297521862384L;

	/**
	 * 发件人
	 */
	private String sender;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 时间
	 */
	private long timeStamp;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the time as a long; it stays 0 when the JSON had no matching key.
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
