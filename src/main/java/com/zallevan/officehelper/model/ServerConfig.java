/*
 * Holds one server configuration entry (its id, availability state and value), read by Jackson
 * with unknown keys ignored.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 服务器配置项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerConfig implements Serializable {

	private static final long serialVersionUID = 6604361745049911382L;

	/**
	 * 配置项id
	 */
	private String sid;
	/**
	 * 状态 0不可用
	 */
	private int state;
	/**
	 * 配置值
	 */
	private String value;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * A state of 0 marks the entry unusable, and a missing state also reads as 0.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
