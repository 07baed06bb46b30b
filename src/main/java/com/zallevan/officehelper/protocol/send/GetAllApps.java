/*
 * Carries only appFormat, which starts as "android". Calling setAppFormat replaces it, and passing
 * null removes the default.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取应用列表请求，应用格式默认 "android"，与 GetAppInfo、GetGroupApps 相同
 */
public class GetAllApps implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appFormat = "android";

	public String getAppFormat() {
		return appFormat;
	}

	public void setAppFormat(String appFormat) {
		this.appFormat = appFormat;
	}
}
