/*
 * Holds a chosen point's latitude, longitude and address, all set together by the constructor and
 * changeable afterwards.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;

/**
 * 选择/发送的位置：经纬度与地址
 */
public class SelectLocation implements Serializable {

	private static final long serialVersionUID = -3502776734880512187L;

	/**
	 * 纬度
	 */
	private double lat;
	/**
	 * 经度
	 */
	private double lng;
	/**
	 * 地址
	 */
	private String addr;

	/**
	 * Ranges are not checked, so a latitude outside -90 to 90 or a null address is stored as
	 * given.
	 */
	public SelectLocation(double lat, double lng, String addr) {
		this.lat = lat;
		this.lng = lng;
		this.addr = addr;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
