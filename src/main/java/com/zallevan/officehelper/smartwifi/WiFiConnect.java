/*
 * Controls the system WifiManager to switch Wi-Fi on, scan, join a network by SSID, and read the
 * current SSID and IPv4 address. Every public method uses the one WifiManager taken from the
 * application context, and returns null or false when that manager is absent. Scanning and joining
 * both call openWifi first, and it may block the calling thread while Wi-Fi comes up. connect
 * builds a configuration with createWifiInfo, removes any saved network with the same quoted SSID,
 * then adds and enables the new one.
 */
package com.zallevan.officehelper.smartwifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * 通过系统WifiManager打开Wi-Fi、扫描、加入指定SSID，并读取当前连接的SSID和IP
 */
public class WiFiConnect {

	private static final String LOG_TAG = "WiFiConnect";
	/** 打开Wi-Fi后等待其就绪的最长时间（毫秒） */
	private static final int OPEN_WAIT_MS = 10000;

	/** 网络的加密方式 */
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	private WifiManager mWifiManager;

	public WiFiConnect(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiOpen() {
		return mWifiManager != null && mWifiManager.isWifiEnabled();
	}

	/**
	 * 当前连接的SSID（系统返回的带引号形式），未连接时为null
	 */
	public String getCurrentSSID() {
		if (mWifiManager == null) {
			return null;
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null ? info.getSSID() : null;
	}

	/**
	 * 当前Wi-Fi的IP地址，如"192.168.1.10"
	 */
	public String getIpAddress() {
		int ip = 0;
		if (mWifiManager != null) {
			WifiInfo info = mWifiManager.getConnectionInfo();
			if (info != null) {
				ip = info.getIpAddress();
			}
		}
		// The int keeps the first octet in its lowest byte, so 0x0A01A8C0 gives 192.168.1.10. With
		// no connection, ip stays 0 and the result is 0.0.0.0.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/**
	 * 扫描到的网络（Wi-Fi未打开时先打开），取不到时为null
	 */
	public List<ScanResult> getAbleWifis() {
		if (mWifiManager == null || !openWifi()) {
			return null;
		}
		// startScan only requests a scan, so getScanResults may return the results of an earlier
		// scan.
		mWifiManager.startScan();
		return mWifiManager.getScanResults();
	}

	/**
	 * 加入指定网络，成功发起连接时返回true
	 */
	public boolean connect(String ssid, String password, WifiCipherType type) {
		if (mWifiManager == null || ssid == null || !openWifi()) {
			return false;
		}
		WifiConfiguration config = createWifiInfo(ssid, password, type);
		if (config == null) {
			return false;
		}
		// 已保存过同名网络时先移除，再以新的配置加入
		WifiConfiguration exist = findConfig(ssid);
		if (exist != null) {
			mWifiManager.removeNetwork(exist.networkId);
		}
		int netId = mWifiManager.addNetwork(config);
		if (netId < 0) {
			Log.i(LOG_TAG, "add network failed: " + ssid);
			return false;
		}
		// Passing true asks the system to disable the other saved networks while joining. A true
		// result only means the request was accepted, not that the link is up.
		return mWifiManager.enableNetwork(netId, true);
	}

	private boolean openWifi() {
		if (mWifiManager.isWifiEnabled()) {
			return true;
		}
		// 系统不允许应用打开Wi-Fi时（Android 10起）直接返回
		if (!mWifiManager.setWifiEnabled(true)) {
			return false;
		}
		// Polls every 100 ms until Wi-Fi reports enabled or the deadline passes, so the caller
		// waits at most about OPEN_WAIT_MS. An interrupt ends the wait with false.
		long end = System.currentTimeMillis() + OPEN_WAIT_MS;
		while (!mWifiManager.isWifiEnabled() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return mWifiManager.isWifiEnabled();
	}

	private WifiConfiguration findConfig(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration c : configs) {
				if (("\"" + ssid + "\"").equals(c.SSID)) {
					return c;
				}
			}
		}
		return null;
	}

	private WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// Saved configurations hold the SSID in double quotes, which is the same form findConfig
		// compares against.
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			// WIFICIPHER_INVALID lands here, and connect then returns false.
			return null;
		}
		return config;
	}
}
