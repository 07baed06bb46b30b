/*
 * Serializable record of one person's clock-in data, listed by the copy and team fragments and
 * passed to the detail screen as the user extra. It holds parallel work and free groups of
 * address, latitude, longitude, status and time. It also holds account, name, points, CCFrom and
 * updateStatus. Coordinates are strings and times are longs. The team fragment reads updateStatus
 * to decide whether the detail screen is opened for a result.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TeamCopyObj implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances that travel through Intent extras readable while
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String account;
	private String freeAddress;// 下班打卡地址
	private String freeLat;// 下班纬度
	private String freeLng;// 下班经度
	private int freeStatus;// 下班打卡状态
	private String name; // 用户名
	private int points; // 是否重点打卡
	/**
	 * Jackson reads and writes this field under the exact key CCFrom; its default naming from
	 * getCCFrom would lower-case the leading capitals and miss that key.
	 */
	@JsonProperty("CCFrom")
	private int CCFrom;
	public int getCCFrom() {
		return CCFrom;
	}

	public void setCCFrom(int cCFrom) {
		CCFrom = cCFrom;
	}

	private String workAddress; // 上班打卡地址
	private String workLat; // 上班纬度
	private String workLng; // 上班经度
	private int workStatus; // 上班打卡状态
	private long freeTime; // 下班打卡时间
	private long workTime; // 上班打卡时间
	/**
	 * Kept as a string, and TeamFragmentNew treats only "1" as needing a result, while "0", null
	 * or any other value do not.
	 */
	private String updateStatus;

	public long getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(long freeTime) {
		this.freeTime = freeTime;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFreeAddress() {
		return freeAddress;
	}

	public void setFreeAddress(String freeAddress) {
		this.freeAddress = freeAddress;
	}

	public String getFreeLat() {
		return freeLat;
	}

	public void setFreeLat(String freeLat) {
		this.freeLat = freeLat;
	}

	public String getFreeLng() {
		return freeLng;
	}

	public void setFreeLng(String freeLng) {
		this.freeLng = freeLng;
	}

	public int getFreeStatus() {
		return freeStatus;
	}

	public void setFreeStatus(int freeStatus) {
		this.freeStatus = freeStatus;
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

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public String getWorkLat() {
		return workLat;
	}

	public void setWorkLat(String workLat) {
		this.workLat = workLat;
	}

	public String getWorkLng() {
		return workLng;
	}

	public void setWorkLng(String workLng) {
		this.workLng = workLng;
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

	
	/**
	 * @return 返回 updateStatus
	 */
	public String getUpdateStatus() {
		return updateStatus;
	}

	
	/**
	 * @param updateStatus 对updateStatus进行赋值
	 */
	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}

}
