/*
 * Bean holding only the user id of one frequently chosen approver.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 常用审批人
 */
public class SignCommenObject implements Serializable {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
