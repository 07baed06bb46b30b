/*
 * Bean for one clock-in record returned by the detail query. It holds the punch type, a numeric
 * status, the creation time both as a long and as a separate display string, the place and
 * coordinates as strings, a remark, and two arrays of attachment links.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 一条打卡记录详情
 */
public class SignDetailResult implements Serializable {
	private int type; // 0：上班 1：下班 2：外勤
	private int status;
	private long createTime;
	private String time;
	private String address;
	private String lat;
	private String lng;
	private String remark;
	/**
	 * Originals and previews come as two independent arrays, and nothing here keeps their lengths
	 * equal, so callers that index both should check each length.
	 */
	private String[] attachs; // 附件原图
	private String[] paths; // 附件预览图

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String[] getAttachs() {
		return attachs;
	}

	public void setAttachs(String[] attachs) {
		this.attachs = attachs;
	}

	public String[] getPaths() {
		return paths;
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}
}
