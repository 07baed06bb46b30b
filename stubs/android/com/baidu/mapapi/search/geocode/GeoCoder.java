package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's GeoCoder (there is no Baidu search service here): a
 * reverse geocode answers, on the main thread, with the address from the location setting
 * (see com.baidu.location.LocationSetting: address, street) and one place per name in the
 * setting "pois" (names separated by ';'; the address itself when there are none). Without an
 * address setting the result is RESULT_NOT_FOUND.
 */
public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed = false;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (mDestroyed || option == null || option.mLocation == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		String address = LocationSetting.get("address");
		if (address == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.setAddress(address);
			result.getAddressDetail().street = LocationSetting.get("street");
			String pois = LocationSetting.get("pois");
			String[] names = pois != null ? pois.split(";") : new String[] { address };
			for (String name : names) {
				if (name.trim().length() == 0) {
					continue;
				}
				PoiInfo poi = new PoiInfo();
				poi.name = name.trim();
				poi.address = address;
				poi.location = option.mLocation;
				result.getPoiList().add(poi);
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
