/*
 * Wraps a Baidu LocationClient set up for single-shot fixes with address and GPS. getLocation
 * queues a callback and starts the client or asks it again. The listener passes each result to
 * onLocation. On success, onLocation hands that one result to every queued callback, empties both
 * queues and stops the client, so the next request starts it again.
 */
package com.zallevan.officehelper.baidumap;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度定位：getLocation取一次当前位置（国测局gcj02坐标，带地址），结果在主线程回调。
 * 坐标再经CrodinateConvert转为百度坐标后用于地图。
 */
public class LocManage {

	/** 坐标类型：国测局坐标，对应CrodinateConvert的from=2 */
	private static final String COOR_TYPE = "gcj02";

	/**
	 * 定位结果：经纬度及地址
	 */
	public interface GotLocCallBack {
		void onGotLoc(double latitude, double longitude);

		void onGotLocalAddress(double latitude, double longitude, String address);
	}

	/**
	 * 定位结果：完整的定位信息
	 */
	public interface GotLocCallBack2 {
		void onGotLocation(BDLocation location);
	}

	private LocationClient mLocationClient;
	/**
	 * These callbacks wait for the next successful fix and are guarded by this object's lock.
	 */
	private final List<GotLocCallBack> mCallBacks = new ArrayList<GotLocCallBack>();
	private final List<GotLocCallBack2> mCallBack2s = new ArrayList<GotLocCallBack2>();

	public LocManage(Context context) {
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(COOR_TYPE);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// 只定位一次
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				onLocation(location);
			}
		});
	}

	public synchronized void getLocation(GotLocCallBack callBack) {
		mCallBacks.add(callBack);
		requestLocation();
	}

	public synchronized void getLocation(GotLocCallBack2 callBack) {
		mCallBack2s.add(callBack);
		requestLocation();
	}

	/**
	 * The client is stopped after each result, so a later request goes through start.
	 * requestLocation is used only while the client is still running, for example when a second
	 * caller arrives before the first fix.
	 */
	private void requestLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	/**
	 * 定位成功的类型：61 GPS，65 缓存，66 离线，68 网络失败时的离线定位，161 网络定位
	 */
	private static boolean isSuccess(BDLocation location) {
		if (location == null) {
			return false;
		}
		int type = location.getLocType();
		return type == 61 || type == 65 || type == 66 || type == 68 || type == BDLocation.TypeNetWorkLocation;
	}

	private void onLocation(BDLocation location) {
		List<GotLocCallBack> callBacks;
		List<GotLocCallBack2> callBack2s;
		synchronized (this) {
			// On failure the client stops but the queues are kept, so waiting callbacks receive
			// the next successful fix.
			if (!isSuccess(location)) {
				Util.print("LocManage", "定位失败：" + (location == null ? "null" : location.getLocType()));
				mLocationClient.stop();
				return;
			}
			// The queues are copied and cleared under the lock, and the callbacks run outside it.
			// A callback that calls getLocation again is therefore queued for the next fix, not
			// this one.
			callBacks = new ArrayList<GotLocCallBack>(mCallBacks);
			callBack2s = new ArrayList<GotLocCallBack2>(mCallBack2s);
			mCallBacks.clear();
			mCallBack2s.clear();
			mLocationClient.stop();
		}
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		for (GotLocCallBack callBack : callBacks) {
			callBack.onGotLoc(latitude, longitude);
			callBack.onGotLocalAddress(latitude, longitude, location.getAddrStr());
		}
		for (GotLocCallBack2 callBack : callBack2s) {
			callBack.onGotLocation(location);
		}
	}
}
