/*
 * Serializable holder for one exception report: the crash text, its type, and the app version,
 * system version, device and locale it came from, all set and read through plain getters and
 * setters.
 */
package com.zallevan.officehelper.base.exception.mode;

import java.io.Serializable;

/**
 * 上报异常信息的请求参数
 */
public class SaveException implements Serializable {

	/**
	 * A fixed serialVersionUID lets reports serialized before a compatible field change still
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** 异常内容 */
	private String expContent;
	/** 异常类型，如crash_exit */
	private String type;
	/** 应用版本 */
	private String appVersion;
	/** 系统版本 */
	private String systemVersion;
	/** 设备信息 */
	private String deviceName;
	/** 当前语言 */
	private String locale;

	public String getExpContent() {
		return expContent;
	}

	public void setExpContent(String expContent) {
		this.expContent = expContent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
