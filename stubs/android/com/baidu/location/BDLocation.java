package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one location fix, as LocationClient hands it
 * to a BDLocationListener (see LocationSetting for where it comes from).
 */
public class BDLocation {

	/** 网络定位成功 */
	public static final int TypeNetWorkLocation = 161;
	/** 定位失败 */
	public static final int TypeServerError = 167;

	private int locType = TypeServerError;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String addrStr;
	private String street;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
