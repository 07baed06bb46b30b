/*
 * Holds a place found by a location search, with its coordinates as a map LatLng and a selection
 * flag for the list.
 */
package com.zallevan.officehelper.model;

import com.baidu.mapapi.model.LatLng;

/**
 * 位置搜索结果中的一个兴趣点，供位置列表选择
 */
public class PoiInfo {

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 坐标
	 */
	private LatLng pt;
	/**
	 * 是否选中
	 */
	private boolean check;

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

	public LatLng getPt() {
		return pt;
	}

	public void setPt(LatLng pt) {
		this.pt = pt;
	}

	/**
	 * 纬度，无坐标时为0
	 */
	public double getLat() {
		// A missing point yields 0, which cannot be told apart from a real latitude of 0; check
		// getPt for null when that matters.
		return pt == null ? 0 : pt.latitude;
	}

	/**
	 * 经度，无坐标时为0
	 */
	public double getLng() {
		return pt == null ? 0 : pt.longitude;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
