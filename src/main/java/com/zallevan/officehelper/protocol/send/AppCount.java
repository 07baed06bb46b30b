/*
 * Serializable request with three strings: app format, app id and language, each stored as given.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 应用下载次数统计请求
 */
public class AppCount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * appFormat and lang are free strings; nothing here limits their values.
	 */
	private String appFormat;
	private String appId;
	private String lang;

	public String getAppFormat() {
		return appFormat;
	}

	public void setAppFormat(String appFormat) {
		this.appFormat = appFormat;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
