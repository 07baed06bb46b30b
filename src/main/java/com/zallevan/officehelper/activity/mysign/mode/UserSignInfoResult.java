/*
 * Bean for one member's day in the team attendance list. It holds the account, the display name, a
 * count of key-point punches, and two groups of fields, work and free. Each group has a status
 * int, a time as a long and an address.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 团队考勤中一个用户当天的打卡信息
 */
public class UserSignInfoResult implements Serializable {
	private String account;
	private String name;
	private int points; // 重点打卡数
	/**
	 * The work fields and the free fields share one shape of status, time and address, so code
	 * that shows either punch reads the matching three fields.
	 */
	private int workStatus;
	private long workTime;
	private String workAddress;
	private int freeStatus;
	private long freeTime;
	private String freeAddress;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(int workStatus) {
		this.workStatus = workStatus;
	}

	public long getWorkTime() {
		return workTime;
	}

	public void setWorkTime(long workTime) {
		this.workTime = workTime;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public int getFreeStatus() {
		return freeStatus;
	}

	public void setFreeStatus(int freeStatus) {
		this.freeStatus = freeStatus;
	}

	public long getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(long freeTime) {
		this.freeTime = freeTime;
	}

	public String getFreeAddress() {
		return freeAddress;
	}

	public void setFreeAddress(String freeAddress) {
		this.freeAddress = freeAddress;
	}
}
