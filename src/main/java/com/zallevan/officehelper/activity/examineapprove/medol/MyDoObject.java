/*
 * Summary row for one application in an approval list: id, type and status codes, title, creator
 * fields and creation time.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 一条审批申请
 */
public class MyDoObject implements Serializable {
	private int id;
	private int type; // 0：自定义 1：请假 2：加班 3：外出 5、6：报销采购
	/**
	 * Uses the same codes as ApproverListObject.status.
	 */
	private int status; // 0：待审批 1：同意 2：驳回 3：授权转让
	private String name;
	private String creator;
	private String creatorName;
	/**
	 * Creation time as a raw long; it keeps the Java default of 0 if never set.
	 */
	private long createTime;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
