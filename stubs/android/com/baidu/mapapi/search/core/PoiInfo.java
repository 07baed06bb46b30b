package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * Stand-in for the Baidu search SDK's PoiInfo: a named place near a searched point.
 */
public class PoiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String address;
	public LatLng location;
}
