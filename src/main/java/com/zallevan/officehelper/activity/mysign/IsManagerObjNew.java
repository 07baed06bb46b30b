/*
 * Bean that Jackson fills from a server reply, holding the CCTo value, a role type, an
 * application-form status flag and an update status. It is read and written only through its
 * getters and setters.
 */
package com.zallevan.officehelper.activity.mysign;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IsManagerObjNew {
	
	/**
	 * Jackson's default naming from getCCTo would lower-case the leading capitals, so this pins
	 * the JSON key to "CCTo".
	 */
	@JsonProperty("CCTo")
	private int CCTo;

	private String roleType;
	
	/**
	 * wtFlag
	 * 申请单相关状态
	 * */
	private int wtFlag;
	
	/**
	 * 获取申请单相关状态
	 * */
	public int getWtFlag() {
		return wtFlag;
	}
	
	/**
	 * 设置申请单相关状态
	 * */
	public void setWtFlag(int wtFlag) {
		this.wtFlag = wtFlag;
	}
	
	private String updateStatus;
	
	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}


	public int getCCTo() {
		return CCTo;
	}

	public void setCCTo(int cCTo) {
		CCTo = cCTo;
	}
}
