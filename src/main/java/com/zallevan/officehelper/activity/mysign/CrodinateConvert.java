/*
 * Sends a latitude and longitude pair to a remote map coordinate conversion service and reports
 * the result through OnConverted. The reply's x and y are Base64 text holding decimal numbers,
 * with x read as longitude and y as latitude. A nonzero error code, a failed request or an error
 * result all give (0, 0, null) and a toast.
 */
package com.zallevan.officehelper.activity.mysign;

import android.util.Base64;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.baidumap.ConvertParam;
import com.zallevan.officehelper.baidumap.ConvertResult;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

/**
 * 经纬度坐标系转换
 */
public class CrodinateConvert {

	public static final String URL = "http://api.map.baidu.com/ag/coord/convert";
	
	public static void convert(
			double lat, double lon, final OnConverted onConverted) {
		ConvertParam param = new ConvertParam();
		param.setFrom(2);
		param.setTo(4);
		// x carries longitude and y latitude, swapping the method's argument order.
		param.setX(lon);
		param.setY(lat);
		// The input is kept as "lat,lon" and passed back unchanged to this call's callback on success.
		latlng =lat + "," + lon;
		final String callLatlng = latlng;
		System.out.println("fhiufhiashfih====" + latlng);
		RequestResult requestResult = new RequestResult() {			
			@Override
			public void onSuccess(Object t) {
				ConvertResult result = (ConvertResult) t;

				// Error code 0 means success; each decoded string is parsed with Double.valueOf,
				// which throws on text that is not a number.
				if (result.getError() == 0) {
					double lon = Double.valueOf(new String(
							Base64.decode(result.getX(), Base64.NO_PADDING)));
					double lat = Double.valueOf(new String(
							Base64.decode(result.getY(), Base64.NO_PADDING)));
					System.out.println("fsdggdsfkjldsj====" + result.getX() + ";" + result.getY());
					System.out.println("fsdggdsfkjldsj====" + lat + ";" + lon );
					if (onConverted != null) {
						onConverted.onConverted(lat, lon,callLatlng);
					}
				} else {
					onConverted.onConverted(0, 0,null);
					Util.sendToast(R.string.convert_croodinate_faile);
				}

			}
			
			@Override
			public void onFailure(CharSequence failure) {
				onConverted.onConverted(0, 0,null);
				Util.sendToast(failure);
			}
			
			@Override
			public void OnErrorResult(CharSequence err) {
				onConverted.onConverted(0, 0,null);
				Util.sendToast(R.string.convert_croodinate_faile);
				Util.print(err);
			}
		};
		HttpProtocolService.sendProtocol(URL, param, "GETWITHOUTRESULT", ProtocolType.CONVERTLAT, requestResult);
	}
/**
 * Shared by all calls, but each call copies it into callLatlng at once, so a later call doesn't
 * change what an earlier callback receives.
 */
static String latlng="";
	/**
	 * latLng is the original "lat,lon" text on success and null on any failure, where lat and lon
	 * are both 0.
	 */
	public interface OnConverted {
		public void onConverted(double lat, double lon,String latLng);
	}
}
