/*
 * Asks for one app's information by app id; the format starts as "android" unless a caller
 * overrides it.
 */
package com.zallevan.officehelper.protocol.send;

public class GetAppInfo {

	private String appId;
	private String appFormat = "android";

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppFormat() {
		return appFormat;
	}

	public void setAppFormat(String appFormat) {
		this.appFormat = appFormat;
	}
}
