/*
 * One user a calendar is shared with, identified only by userID.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 日历分享的用户
 */
public class CalenderShare implements Serializable {
	private String userID;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
