/*
 * Carries only the id of a user reported as online, read by Jackson with unknown JSON keys
 * ignored, so any extra fields from the server are dropped.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 在线用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OnlineUser implements Serializable {

	private static final long serialVersionUID = 4893106436926810329L;

	/**
	 * 用户id
	 */
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
