/*
 * A chat group with an id, name, admin id, icon, intro, creation time, member list and int state.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息
 */
public class GroupPro implements Serializable {
	private String id;
	private String name;
	private String adminId;
	private String icon;
	private String intro;
	private long createTime;
	/**
	 * Starts as an empty list, so getMembers is not null on a new object. setMembers, or JSON with
	 * an explicit null, can still make it null.
	 */
	private List<Member> members = new ArrayList<Member>();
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

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the live list, so adding to it changes this group directly.
	 */
	public List<Member> getMembers() {
		return members;
	}

	public void setMembers(List<Member> members) {
		this.members = members;
	}

	/**
	 * A primitive int, so it reads as 0 when missing.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
