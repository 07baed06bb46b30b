/*
 * Serializable holder for one record with a date, two parallel groups of address, status and time
 * prefixed work and free, and a points value. It has no logic, and each field is reached only
 * through its getter and setter.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

public class ByUserAppKao implements Serializable {
	private long date;
	private String freeAddress;
	/**
	 * Status and points are plain ints with no range checks, and they read 0 until a setter runs.
	 */
	private int freeStatus;
	private long freeTime;
	private int points;
	private String workAddress;
	private int workStatus;
	private long workTime;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getFreeAddress() {
		return freeAddress;
	}

	public void setFreeAddress(String freeAddress) {
		this.freeAddress = freeAddress;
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

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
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
}
