/*
 * Request bean for a clock-in. It holds the punch type as an int, latitude and longitude as
 * strings, the place address, a free-text remark, the uploaded attachment reference and the copied
 * users. All of these are filled through plain setters before the request is sent.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 打卡(上下班、点卡、外勤)请求
 */
public class DoPoint implements Serializable {
	private int type;
	/**
	 * Coordinates travel as strings, so this bean does no numeric rounding or range checking on
	 * them.
	 */
	private String lat;
	private String lng;
	private String address;
	private String remark;
	private String fileUpload; // 上传的附件
	private String CCTo; // 抄送人

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFileUpload() {
		return fileUpload;
	}

	public void setFileUpload(String fileUpload) {
		this.fileUpload = fileUpload;
	}

	public String getCCTo() {
		return CCTo;
	}

	public void setCCTo(String CCTo) {
		this.CCTo = CCTo;
	}
}
