package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. Only the interval is used by the stand-in
 * LocationClient; the other settings are kept as given.
 */
public class LocationClientOption {

	private int scanSpan = 0;
	private String coorType = "gcj02";
	private boolean openGps = false;
	private boolean needAddress = false;

	/** 连续定位的间隔（毫秒），小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
