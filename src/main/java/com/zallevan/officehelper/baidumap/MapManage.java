/*
 * A thin layer over the Baidu map SDK for one screen's map. initMap binds a MapView and its
 * BaiduMap. animToLocation, showInfo, showMyLocationPoint, setOnTouchListener and enableMapDrag
 * all use that binding, so they must run after initMap and before destroy. displayLocOnMap and
 * searchAddress work without it. start and stop pass the screen's resume and pause to the bound
 * view, and destroy releases pending address lookups and drops the binding.
 */
package com.zallevan.officehelper.baidumap;

import android.content.Context;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图的操作：绑定地图、标出位置、移动视图、地图拖动监听，以及按坐标查地址和周边POI（百度坐标）。
 * initMap绑定当前的地图，之后的操作都作用在它上面。
 */
public class MapManage {

	/** 默认缩放级别 */
	private static final float DEFAULT_ZOOM = 17f;
	/** 信息窗在标记点上方的偏移 */
	private static final int INFO_WINDOW_OFFSET = -60;

	/**
	 * 按坐标查到的地址和周边POI；查询失败时只回调gotPoiInfo(null)
	 */
	public interface GetAddressCallback {
		void gotAddress(String address);

		void gotPoiInfo(List<PoiInfo> list);
	}

	/**
	 * 地图拖动停止后，中心点的坐标
	 */
	public interface OnMapMoved {
		void onMove(double lat, double lng);
	}

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/** 进行中的地址查询 */
	private final List<GeoCoder> mGeoCoders = new ArrayList<GeoCoder>();

	public MapManage(Context context) {
	}

	/**
	 * 绑定要操作的地图，并设为默认缩放级别
	 */
	public void initMap(Context context, MapView mapView) {
		mMapView = mapView;
		mBaiduMap = mapView.getMap();
		// Only the zoom is set here; the centre stays where the map starts until a location is
		// shown.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(DEFAULT_ZOOM));
	}

	/**
	 * 在地图上标出该位置并移到地图中心
	 */
	public void displayLocOnMap(MapView mapView, double lat, double lng) {
		// This works on the MapView passed in, not the one bound by initMap.
		BaiduMap baiduMap = mapView.getMap();
		LatLng point = new LatLng(lat, lng);
		// Clearing first removes every earlier overlay, so only this marker remains, and the view
		// is then centred on the point at the default zoom.
		baiduMap.clear();
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.view_map_location_icon)));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, DEFAULT_ZOOM));
	}

	/**
	 * 地图中心移动到该位置
	 */
	public void animToLocation(double lat, double lng) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
	}

	/**
	 * 在该位置标记并显示地址信息窗
	 */
	public void showInfo(Context context, double lat, double lng, String addr) {
		LatLng point = new LatLng(lat, lng);
		// Unlike displayLocOnMap, this adds a marker without clearing, so repeated calls leave
		// several markers.
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.view_map_location_icon)));
		TextView textView = new TextView(context);
		textView.setText(addr);
		textView.setBackgroundColor(0xFFFFFFFF);
		// The padding is 8 dp converted to pixels, for example 24 px at density 3.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		mBaiduMap.showInfoWindow(new InfoWindow(textView, point, INFO_WINDOW_OFFSET));
	}

	/**
	 * 标出我的位置（百度坐标）
	 */
	public void showMyLocationPoint(BDLocation location) {
		LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.view_map_location_icon)));
	}

	public void setOnTouchListener(BaiduMap.OnMapTouchListener listener) {
		mBaiduMap.setOnMapTouchListener(listener);
	}

	/**
	 * 监听地图拖动，拖动结束时回调地图中心坐标
	 */
	public void enableMapDrag(final OnMapMoved onMapMoved) {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// A finished change with no target is skipped.
				if (status != null && status.target != null) {
					onMapMoved.onMove(status.target.latitude, status.target.longitude);
				}
			}
		});
	}

	/**
	 * 按坐标查地址及周边POI，结果在主线程回调
	 */
	public void searchAddress(double lat, double lng, final GetAddressCallback callback) {
		final GeoCoder geoCoder = GeoCoder.newInstance();
		// Each lookup is tracked so that destroy can release any coder still waiting for its
		// result.
		synchronized (mGeoCoders) {
			mGeoCoders.add(geoCoder);
		}
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				synchronized (mGeoCoders) {
					// Each coder serves one lookup, so it is untracked and released before the
					// callback runs.
					mGeoCoders.remove(geoCoder);
				}
				geoCoder.destroy();
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Util.print("MapManage", "查询地址失败");
					callback.gotPoiInfo(null);
					return;
				}
				// On success the address is delivered first, then the POI list taken from the same
				// result.
				callback.gotAddress(result.getAddress());
				callback.gotPoiInfo(result.getPoiList());
			}
		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)));
	}

	/**
	 * 随界面恢复地图
	 */
	public void start() {
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	/**
	 * 随界面暂停地图
	 */
	public void stop() {
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	/**
	 * 结束进行中的地址查询，解除地图绑定
	 */
	public void destroy() {
		synchronized (mGeoCoders) {
			for (GeoCoder geoCoder : mGeoCoders) {
				geoCoder.destroy();
			}
			mGeoCoders.clear();
		}
		// After this, the methods that use the binding need initMap again, while start and stop do
		// nothing.
		mMapView = null;
		mBaiduMap = null;
	}
}
