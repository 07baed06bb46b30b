/*
 * Callback for requesting a guest account code. Each method is an empty default to override.
 * Server-side errors go to onFailed and network errors to onError, alongside already-connected and
 * usable-SSID notices.
 */
package com.zallevan.officehelper.smartwifi;

import java.util.List;

public class WiFiGetAccountResult {
	/**
	 * 获取账号验证码成功
	 */
	public void onSuccess(String userInfoString) {
	};

	/**
	 * 服务器处理请求错误
	 */
	public void onFailed(String failedInfo) {
	};

	/**
	 * 网络连接错误
	 */
	public void onError(String errorInfo) {
	};

	/**
	 * WiFi已登录
	 */
	public void onConnectSuccess() {
	};

	/**
	 * 获得可用WiFi
	 */
	public void onGetValidWiFi(List<String> useAbleSsids) {
	};
}
