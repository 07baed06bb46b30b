/*
 * Carries a device-id string and an int level for a device control request; level stays 0 and
 * deviceIds null until their setters are called.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 工位设备控制请求
 */
public class ControlDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceIds;
	private int level;

	public String getDeviceIds() {
		return deviceIds;
	}

	public void setDeviceIds(String deviceIds) {
		this.deviceIds = deviceIds;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
