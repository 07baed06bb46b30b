package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's reverse geocoding result: the address of a point and the
 * places near it, as GeoCoder builds them from the location setting.
 */
public class ReverseGeoCodeResult extends SearchResult {

	/** 地址的各个部分 */
	public static class AddressComponent {
		public String street;
	}

	private String address;
	private AddressComponent addressDetail = new AddressComponent();
	private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
