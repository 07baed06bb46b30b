/*
 * Bean for one punch record in a member's supervision detail. It carries the record id, type,
 * status, creation time, place and coordinates, remark and reason. The copied users appear both as
 * a comma-joined id string and as CCUser feedback entries, and attachments appear as arrays of
 * originals and previews.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 监管数个人详情中的一条打卡记录
 */
public class UserDetailInfoNew implements Serializable {
	private int id;
	private int type;
	private int status;
	private long createTime;
	private String address;
	private String lat;
	private String lng;
	private String remark;
	private String reason;
	/**
	 * cc and result describe the same recipients in two shapes. The string tells who was copied,
	 * the list carries each one's feedback state, and nothing in this bean keeps the two in sync.
	 */
	private String cc; // 抄送人id，多个以逗号分隔
	private List<CCUser> result; // 抄送人反馈
	/**
	 * attachs and paths have the same shape as the arrays in SignDetailResult.
	 */
	private String[] attachs;
	private String[] paths;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public List<CCUser> getResult() {
		return result;
	}

	public void setResult(List<CCUser> result) {
		this.result = result;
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
