/*
 * Callback for going offline: override onSuccess, onFailed for server errors, or onError for
 * network errors; each default does nothing.
 */
package com.zallevan.officehelper.smartwifi;

public class WiFiLogoutResult {
	/**
	 * 下线成功
	 */
	public void onSuccess() {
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
}
