/*
 * A bookable meeting room read from JSON with unknown keys skipped: id, name, kind, the gap
 * between meetings, rates, an approval flag, map images, a remark and its devices.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * 会议室
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingRoom implements Serializable {
	private int roomId;
	private String name;
	private int category; // 1：网络会议室
	private int intervalTime; // 会议间隔时间(分钟)
	private int rates;
	private int audit; // 1：需要审批
	private String navigationMap; // 导航图，多张以逗号分隔
	private String remark;
	private List<Devices> devices;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	/**
	 * A primitive int, so it reads as 0 when the server omits it.
	 */
	public int getRates() {
		return rates;
	}

	public void setRates(int rates) {
		this.rates = rates;
	}

	/**
	 * audit and category are int flags compared by value; each is 0 when the server omits it.
	 */
	public int getAudit() {
		return audit;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	/**
	 * The raw string is returned without splitting, and it is null when none was sent.
	 */
	public String getNavigationMap() {
		return navigationMap;
	}

	public void setNavigationMap(String navigationMap) {
		this.navigationMap = navigationMap;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Devices.equals ignores check, so merging several rooms' lists into a Set drops duplicates by
	 * id and name.
	 */
	public List<Devices> getDevices() {
		return devices;
	}

	public void setDevices(List<Devices> devices) {
		this.devices = devices;
	}
}
