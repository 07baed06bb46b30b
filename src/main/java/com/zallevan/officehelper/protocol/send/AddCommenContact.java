/*
 * Serializable request carrying one user id; it has no token or lang fields.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 添加常用联系人请求
 */
public class AddCommenContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
