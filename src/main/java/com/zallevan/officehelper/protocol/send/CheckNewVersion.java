/*
 * Holds the client type and current version for a new-version check. Both are plain strings with
 * no format check, and each stays null until its setter is called.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 检查新版本请求
 */
public class CheckNewVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientType;
	private String nowVersion;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getNowVersion() {
		return nowVersion;
	}

	public void setNowVersion(String nowVersion) {
		this.nowVersion = nowVersion;
	}
}
