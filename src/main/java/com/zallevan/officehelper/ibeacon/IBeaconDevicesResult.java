/*
 * Response wrapper extending BaseResult that nests a list of IBeaconDeviceDTO entries under
 * data.resObjs; both stay null until their setters are called.
 */
package com.zallevan.officehelper.ibeacon;

import com.zallevan.officehelper.protocol.result.BaseResult;

import java.util.List;

public class IBeaconDevicesResult extends BaseResult {

	private IBeaconDevicesData data;

	public IBeaconDevicesData getData() {
		return data;
	}

	public void setData(IBeaconDevicesData data) {
		this.data = data;
	}

	public static class IBeaconDevicesData {
		private List<IBeaconDeviceDTO> resObjs;

		public List<IBeaconDeviceDTO> getResObjs() {
			return resObjs;
		}

		public void setResObjs(List<IBeaconDeviceDTO> resObjs) {
			this.resObjs = resObjs;
		}
	}
}
