/*
 * Response whose data is a list of DeviceInfo directly, not nested under resObjs; it is null when
 * the JSON lacks it.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.DeviceInfo;
import java.util.List;

/**
 * NFC设备信息返回(我在线的设备、我的工位、能源)
 */
public class DeviceInfoResult extends BaseResult {
	private List<DeviceInfo> data;

	public List<DeviceInfo> getData() {
		return data;
	}

	public void setData(List<DeviceInfo> data) {
		this.data = data;
	}
}
