/*
 * Holds a new password with the phoneUnique string, an int resetType and the userId it applies to.
 * resetType defaults to 0 and the strings to null, and the class checks none of them.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 重置密码请求
 */
public class ResetPassword implements Serializable {

	private static final long serialVersionUID = 1L;

	private String password;
	private String phoneUnique;
	private int resetType;
	private String userId;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneUnique() {
		return phoneUnique;
	}

	public void setPhoneUnique(String phoneUnique) {
		this.phoneUnique = phoneUnique;
	}

	public int getResetType() {
		return resetType;
	}

	public void setResetType(int resetType) {
		this.resetType = resetType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
