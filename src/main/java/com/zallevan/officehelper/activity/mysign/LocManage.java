/*
 * Wraps a Baidu LocationClient that reports bd09ll coordinates with an address and runs periodic
 * fixes while started. getLocation stores one pending callback and triggers a fix. Every fix,
 * periodic or requested, goes through onLocation, which hands it to the pending callback. A
 * successful fix clears the callback so it fires once, while a failed fix reports
 * onGotLocShortFailed(null) and keeps the callback for the next fix.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zallevan.officehelper.util.Util;

/**
 * 考勤定位（百度坐标bd09ll，带地址）：startLocation/stopLocation随界面开启和停止定时定位。
 * getLocation登记回调并立即请求定位；回调收到第一次成功的定位后即解除，失败时保留，等下一次定位。
 * 与baidumap.LocManage（只定位一次、国测局坐标）不同。
 */
public class LocManage {

	/** 百度坐标，考勤直接用于地图和上报 */
	private static final String COOR_TYPE = "bd09ll";
	/** 定时定位的间隔 */
	private static final int SCAN_SPAN = 5000;

	/**
	 * 定位结果；失败时onGotLocShortFailed(null)
	 */
	public interface GotLocCallBackShort {
		void onGotLocShort(double lat, double lng, BDLocation location);

		void onGotLocShortFailed(String err);
	}

	private LocationClient mLocationClient;
	/**
	 * Holds at most one pending callback; a new getLocation replaces one that has not been
	 * answered.
	 */
	private GotLocCallBackShort mCallBack;

	public LocManage(Context context) {
		// The application context is used, so the client keeps no reference to an Activity passed
		// in.
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(COOR_TYPE);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(SCAN_SPAN);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				onLocation(location);
			}
		});
	}

	/** 开启定时定位 */
	public void startLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	/** 停止定位 */
	public void stopLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/** 登记回调并立即请求一次定位 */
	public synchronized void getLocation(GotLocCallBackShort callBack) {
		mCallBack = callBack;
		// When the client is stopped, start begins locating and its fix answers the callback. When
		// it is running, requestLocation asks for a fix now instead of waiting for the next
		// periodic one.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	private static boolean isSuccess(BDLocation location) {
		if (location == null) {
			return false;
		}
		int type = location.getLocType();
		// Only these loc types, including BDLocation.TypeNetWorkLocation, count as success. Any
		// other type or a null location is a failure.
		return type == 61 || type == 65 || type == 66 || type == 68 || type == BDLocation.TypeNetWorkLocation;
	}

	private void onLocation(BDLocation location) {
		GotLocCallBackShort callBack;
		boolean success = isSuccess(location);
		// The callback is read and cleared under the same lock getLocation uses, then invoked
		// outside it, so a callback may call getLocation again.
		synchronized (this) {
			callBack = mCallBack;
			if (success) {
				mCallBack = null;
			}
		}
		if (callBack == null) {
			return;
		}
		if (!success) {
			Util.print("LocManage", "定位失败：" + (location == null ? "null" : location.getLocType()));
			// Every failing fix repeats this call while the callback stays registered.
			callBack.onGotLocShortFailed(null);
			return;
		}
		callBack.onGotLocShort(location.getLatitude(), location.getLongitude(), location);
	}
}
