/*
 * Carries only a userId string; unlike FocusUserSend, it has no token or lang fields.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 关注用户请求
 */
public class SendFocus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
