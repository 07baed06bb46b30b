/*
 * A meeting room device with an id, a name and a check flag.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 会议室设备，id和名称相同的设备视为同一设备(合并多个会议室的设备时去重)
 */
public class Devices implements Serializable {
	private int deviceId;
	private String deviceName;
	private boolean check; // 是否选中

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Devices)) {
			return false;
		}
		Devices other = (Devices) o;
		// check is left out, so a selected copy and an unselected copy of a device are equal, and
		// a Set keeps only one of them.
		return deviceId == other.deviceId
				&& (deviceName == null ? other.deviceName == null : deviceName.equals(other.deviceName));
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. For example, id 3 with a null name gives 31 * 3 + 0 =
		// 93.
		return 31 * deviceId + (deviceName == null ? 0 : deviceName.hashCode());
	}
}
