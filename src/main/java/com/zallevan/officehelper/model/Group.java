/*
 * Mirrors one group row as a bean Jackson can fill, skipping JSON keys it does not declare.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 群组，字段与group_table的列一致
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements Serializable {

	private static final long serialVersionUID = 4160259017830655522L;

	/**
	 * 群组id
	 */
	private String id;
	/**
	 * 群组名称
	 */
	private String name;
	/**
	 * 群主id
	 */
	private String adminId;
	/**
	 * 群组图标
	 */
	private String icon;
	/**
	 * 群组简介
	 */
	private String intro;
	/**
	 * 创建时间
	 */
	private long createTime;
	/**
	 * 成员列表（JSON字符串）
	 */
	private String members;
	/**
	 * 群组状态
	 */
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Returns the creation time as a long, 0 when it was never set, since primitive fields default
	 * to zero.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the member list still as a JSON string, which callers must parse to reach individual
	 * members; it is null if never set.
	 */
	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	/**
	 * Returns the state as an int, 0 when it was absent from the source data.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
