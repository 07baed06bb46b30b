package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Part of the Baidu location stand-in (there is no Baidu location service here): the place the
 * device "is" comes from a setting. The SharedPreferences file "baidu_location" (string keys
 * latitude, longitude, address, street, and pois for GeoCoder) is read first, then the system
 * properties baidu.location.latitude, baidu.location.longitude, baidu.location.address,
 * baidu.location.street and baidu.location.pois. Without a latitude and longitude there is no
 * location.
 */
public final class LocationSetting {

	public static final String PREF_NAME = "baidu_location";
	private static final String PROPERTY_PREFIX = "baidu.location.";

	private static Context sAppContext;

	private LocationSetting() {
	}

	/** 记住应用的 Context，以便没有 Context 的调用方（如地理编码）也能读 SharedPreferences */
	public static void remember(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			sAppContext = app != null ? app : context;
		}
	}

	/** 读取一项设置，没有时返回 null */
	public static String get(String key) {
		if (sAppContext != null) {
			SharedPreferences prefs = sAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			String value = prefs.getString(key, null);
			if (value != null && value.trim().length() > 0) {
				return value.trim();
			}
		}
		String value = System.getProperty(PROPERTY_PREFIX + key);
		return value != null && value.trim().length() > 0 ? value.trim() : null;
	}

	/** 按设置生成当前位置；没有设置经纬度时返回定位失败的结果 */
	public static BDLocation currentLocation() {
		BDLocation location = new BDLocation();
		Double lat = parse(get("latitude"));
		Double lng = parse(get("longitude"));
		if (lat == null || lng == null) {
			location.setLocType(BDLocation.TypeServerError);
			location.setLatitude(Double.MIN_VALUE);
			location.setLongitude(Double.MIN_VALUE);
			return location;
		}
		location.setLocType(BDLocation.TypeNetWorkLocation);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAddrStr(get("address"));
		location.setStreet(get("street"));
		return location;
	}

	private static Double parse(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
