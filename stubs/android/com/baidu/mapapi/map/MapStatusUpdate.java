package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, made by
 * MapStatusUpdateFactory.
 */
public final class MapStatusUpdate {

	/** 新的中心点，null 表示不变 */
	final LatLng target;
	/** 新的缩放级别，null 表示不变 */
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target, zoom != null ? zoom : status.zoom);
	}
}
