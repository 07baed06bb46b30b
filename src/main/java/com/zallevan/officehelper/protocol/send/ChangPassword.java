/*
 * Serializable request carrying new and old password strings, with no token or lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 修改密码请求
 */
public class ChangPassword implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values are kept as plain strings; nothing here compares them or checks their length.
	 */
	private String newPassword;
	private String oldPassword;

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
