/*
 * Plain serializable pair of a user id and a display name; both start null and are stored exactly
 * as given, with no checks.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 群成员
 */
public class Member implements Serializable {
	private String userId;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
