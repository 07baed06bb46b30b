/*
 * Abstract callback base for the Wi-Fi connect and login flow. Every method is an empty default,
 * so a subclass overrides only the events it cares about. Progress events cover connecting, user
 * info, usable SSIDs, login and logout. The two failure paths are kept apart: onFailed for
 * server-side processing problems and onError for network errors.
 */
package com.zallevan.officehelper.smartwifi;

import com.zallevan.officehelper.model.WiFiUserInfo;

import java.util.List;

public abstract class WiFiConnecteResult {
	
	/**
	 * 连接成功
	 */
	public void onConnectSuccess() {
	};

	/**
	 * 获取用户信息成功
	 */
	public void onUpdateInfo(WiFiUserInfo userInfo) {
	};

	/**
	 * 获取可用WiFi成功
	 * 
	 * @param useAbleSsids
	 */
	public void onGetValidWiFi(List<String> useAbleSsids) {
	};

	/**
	 * 登录成功，以及后续操作结果
	 */
	public void onLogonSuccess(WiFiUserInfo userInfo) {
	};

	/**
	 * 退出登录成功
	 */
	public void onLogoutSuccess() {
	};

	/**
	 * 请求处理失败（相应格式错误等）
	 */
	public void onFailed(String failedInfo) {
	};

	/**
	 * 网络连接失败
	 */
	public void onError(String errorInfo) {
	};
}
