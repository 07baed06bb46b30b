/*
 * Describes one selectable address entry: a name and address, an optional Baidu PoiInfo, a checked
 * flag, and flags marking an iBeacon address or a location address. For iBeacon entries it also
 * holds the IBeaconDeviceDTO and a found time. There is no logic, and fields default to null,
 * false or 0 until set.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zallevan.officehelper.ibeacon.IBeaconDeviceDTO;

public class PoiAddressInfo {
	private String name;
	private String address;
	private PoiInfo poiInfo;
	/**
	 * checked is plain per-object state, and nothing here keeps only one entry checked.
	 */
	private boolean checked;
	private boolean isIbeaconAddress;
	private IBeaconDeviceDTO iBeaconDeviceDTO;
	private boolean isLocationAddr;
	private long ibeaconFoundTime;

	/**
	 * setIbeaconAddress and setIsIbeaconAddress both write the same isIbeaconAddress field, so
	 * either has the same effect.
	 */
	public void setIbeaconAddress(boolean ibeaconAddress) {
		isIbeaconAddress = ibeaconAddress;
	}

	public boolean isLocationAddr() {
		return isLocationAddr;
	}

	public void setLocationAddr(boolean locationAddr) {
		isLocationAddr = locationAddr;
	}

	public IBeaconDeviceDTO getiBeaconDeviceDTO() {
		return iBeaconDeviceDTO;
	}

	public void setiBeaconDeviceDTO(IBeaconDeviceDTO iBeaconDeviceDTO) {
		this.iBeaconDeviceDTO = iBeaconDeviceDTO;
	}

	public boolean isIbeaconAddress() {
		return isIbeaconAddress;
	}

	public void setIsIbeaconAddress(boolean isIbeaconAddress) {
		this.isIbeaconAddress = isIbeaconAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public PoiInfo getPoiInfo() {
		return poiInfo;
	}

	public void setPoiInfo(PoiInfo poiInfo) {
		this.poiInfo = poiInfo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getIbeaconFoundTime() {
		return ibeaconFoundTime;
	}

	public void setIbeaconFoundTime(long ibeaconFoundTime) {
		this.ibeaconFoundTime = ibeaconFoundTime;
	}
}
