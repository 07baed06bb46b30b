/*
 * Draws attendance locations on a Baidu map and looks up addresses for coordinates. initMap binds
 * the BaiduMap used by initLocation and setMyLocationData, while displayLocOnMap draws on whatever
 * MapView it is given. setMyLocationData does nothing until setMyLocationEnabled has been called.
 * searchAddress creates a one-shot GeoCoder per call that reports through GetAddressCallback.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.Util;

import java.util.List;

/**
 * 考勤地图（百度坐标）：绑定地图、标出我的位置、按坐标反查地址和周边POI
 */
public class MapManagerMap {

	/**
	 * Zoom level applied by every centring call here.
	 */
	private static final float DEFAULT_ZOOM = 17f;
	/**
	 * Passed as the InfoWindow's vertical offset from the marker point.
	 */
	private static final int INFO_WINDOW_OFFSET = -60;

	/**
	 * 反查结果：gotResult收到完整结果（失败时为null），再回调地址和周边POI
	 */
	public interface GetAddressCallback {
		void gotResult(ReverseGeoCodeResult reverseGeoCodeResult);

		void gotPoiInfo(List<PoiInfo> info);

		void gotAddress(String address);
	}

	private Context mContext;
	private BaiduMap mBaiduMap;
	/**
	 * A one-way switch; nothing here turns it back off.
	 */
	private boolean myLocationEnabled;

	public MapManagerMap(Context context) {
		mContext = context;
	}

	/** 绑定要操作的地图 */
	public void initMap(Context context, MapView mapView) {
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(DEFAULT_ZOOM));
	}

	/** 之后的定位结果标在地图上 */
	public void setMyLocationEnabled() {
		myLocationEnabled = true;
	}

	/** 地图先移到上次的位置；0,0表示没有上次位置 */
	public void initLocation(double lat, double lng) {
		// Either coordinate being exactly 0 is treated as no saved position. Before initMap has
		// run, nothing happens.
		if (mBaiduMap == null || lat == 0 || lng == 0) {
			return;
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), DEFAULT_ZOOM));
	}

	/** 标出我的位置并移到地图中心 */
	public void setMyLocationData(BDLocation location) {
		if (mBaiduMap == null || location == null || !myLocationEnabled) {
			return;
		}
		LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
		// Clearing removes every overlay, so only the one new marker is shown.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.view_map_location_icon)));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	/** 标出该位置，有名称或地址时显示信息窗 */
	public void displayLocOnMap(MapView mapView, double lat, double lng, String address, String name) {
		BaiduMap baiduMap = mapView.getMap();
		LatLng point = new LatLng(lat, lng);
		// Follows the same single-marker rule as setMyLocationData, but on the given map, which
		// need not be the one bound by initMap.
		baiduMap.clear();
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.view_map_location_icon)));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, DEFAULT_ZOOM));
		// The name wins over the address; when both are empty no info window is shown.
		String text = !TextUtils.isEmpty(name) ? name : address;
		if (!TextUtils.isEmpty(text)) {
			TextView textView = new TextView(mContext);
			textView.setText(text);
			textView.setBackgroundColor(0xFFFFFFFF);
			// Converts 8dp to pixels, e.g. 16 px at density 2.0.
			int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
			baiduMap.showInfoWindow(new InfoWindow(textView, point, INFO_WINDOW_OFFSET));
		}
	}

	/** 按坐标反查地址及周边POI，结果在主线程回调 */
	public void searchAddress(LatLng latLng, final GetAddressCallback callback) {
		// A fresh GeoCoder is made for each call and destroyed in its own result callback.
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			// Only reverse lookups are started here, so forward geocode results are ignored.
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				geoCoder.destroy();
				// On failure, gotResult and gotPoiInfo receive null and gotAddress is not called.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Util.print("MapManagerMap", "查询地址失败");
					callback.gotResult(null);
					callback.gotPoiInfo(null);
					return;
				}
				// On success the callbacks run in the order result, address, then POI list.
				callback.gotResult(result);
				callback.gotAddress(result.getAddress());
				callback.gotPoiInfo(result.getPoiList());
			}
		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}
}
