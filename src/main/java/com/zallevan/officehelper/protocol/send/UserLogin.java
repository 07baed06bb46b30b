/*
 * Carries a login request with client type, password, user id and version strings. Each value is
 * read through its getter, so getter-based readers name them clientType, password, userId and
 * version. HttpRequest.getProperties leaves out any of them that are null.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 用户登录请求
 */
public class UserLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientType;
	private String password;
	private String userId;
	private String version;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
