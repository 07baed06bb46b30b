package com.zallevan.officehelper.activity.mysign;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zallevan.officehelper.util.Util;

/**
 * 考勤定位：startLocation后持续定位（百度坐标bd09ll，带地址），每次定位结果都交给getLocation登记的回调；
 * stopLocation停止。与baidumap.LocManage（只定位一次、国测局坐标）不同。
 */
public class LocManage {

	/** 百度坐标，考勤直接用于地图和上报 */
	private static final String COOR_TYPE = "bd09ll";
	/** 持续定位的间隔 */
	private static final int SCAN_SPAN = 5000;

	/**
	 * 定位结果；失败时onGotLocShortFailed(null)
	 */
	public interface GotLocCallBackShort {
		void onGotLocShort(double lat, double lng, BDLocation location);

		void onGotLocShortFailed(String err);
	}

	private LocationClient mLocationClient;
	private GotLocCallBackShort mCallBack;

	public LocManage(Context context) {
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

	/** 开始持续定位 */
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
		return type == 61 || type == 65 || type == 66 || type == 68 || type == BDLocation.TypeNetWorkLocation;
	}

	private void onLocation(BDLocation location) {
		GotLocCallBackShort callBack;
		synchronized (this) {
			callBack = mCallBack;
		}
		if (callBack == null) {
			return;
		}
		if (!isSuccess(location)) {
			Util.print("LocManage", "定位失败：" + (location == null ? "null" : location.getLocType()));
			callBack.onGotLocShortFailed(null);
			return;
		}
		callBack.onGotLocShort(location.getLatitude(), location.getLongitude(), location);
	}
}
