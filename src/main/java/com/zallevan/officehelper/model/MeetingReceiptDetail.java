/*
 * Holds one attendee's reply to a meeting as a bean Jackson fills, dropping unknown JSON keys.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 会议回执详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingReceiptDetail implements Serializable {

	private static final long serialVersionUID = -8460717301526617404L;

	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 回执状态 1参加
	 */
	private int status;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 回执时间
	 */
	private String resTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the reply code; this class gives a meaning only to 1 (attending), and a missing
	 * value reads as 0.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the reply time as text, in whatever format the source sent, with no parsing here.
	 */
	public String getResTime() {
		return resTime;
	}

	public void setResTime(String resTime) {
		this.resTime = resTime;
	}

}
