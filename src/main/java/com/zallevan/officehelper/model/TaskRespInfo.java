/*
 * Holds one person's reply to a task as a Jackson-filled bean that ignores unknown JSON keys.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 任务回执信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskRespInfo implements Serializable {

	private static final long serialVersionUID = -1380446522154932566L;

	/**
	 * 回执人
	 */
	private String userId;
	/**
	 * 回执状态 0接受 1拒绝
	 */
	private int stat;
	/**
	 * 拒绝理由
	 */
	private String rem;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * A missing stat reads as 0, the same value as an accepted reply, so an absent reply cannot be
	 * told apart from acceptance.
	 */
	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

}
