/*
 * Does the same coordinate conversion as the plain converter, but carries a caller's row of views
 * and an address string through the asynchronous request unchanged. It hands them back to the
 * listener with the converted x and y. Each call's callback captures its own views and input, so
 * the listener updates the row that asked, even when several conversions are in flight.
 */
package com.zallevan.officehelper.baidumap;

import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

/*
 *前端百度定位获取的x轴y轴经纬数据转换成后台能够识别的经纬度数据；
 *
 * */

public class CrodinateConvertMap {

	public static final String URL = "http://api.map.baidu.com/ag/coord/convert";
	/**
	 * Shared by every call. It holds the input of the most recent call.
	 */
	static String latlng = "";

	public static void convert(final LinearLayout ly, final TextView tv,
			final String add, final ImageView iv, final ProgressBar pb,
			final double x, final double y, final OnConverted onConverted) {
		ConvertParam param = new ConvertParam();
		param.setFrom(2);
		param.setTo(4);
		param.setX(x);
		param.setY(y);
		latlng = x + "," + y;
		// Built from the parameters rather than read back from the shared field, so each callback
		// reports its own input even after a later call overwrites latlng.
		final String callLatlng = x + "," + y;
		RequestResult requestResult = new RequestResult() {

			@Override
			public void onSuccess(Object object) {
				ConvertResult result = (ConvertResult) object;
				// Error 0 is the only case that reaches the listener. Any other code shows the
				// conversion-failed toast, and the views are left as they are.
				if (result.getError() == 0) {
					double mapx = Double.valueOf(new String(Base64.decode(
							result.getX(), Base64.NO_PADDING)));
					double mapy = Double.valueOf(new String(Base64.decode(
							result.getY(), Base64.NO_PADDING)));
					if (onConverted != null) {
						// The views are passed back as given and nothing here touches them, so
						// updating the text, image or progress bar is left to the listener.
						onConverted.onConverted(ly, tv, add, iv, pb, mapx,
								mapy, callLatlng);
					}
				} else {
					Util.sendToast(R.string.convert_croodinate_faile);
				}
			}

			@Override
			public void onFailure(CharSequence msg) {
				Util.sendToast(msg);
			}

			@Override
			public void OnErrorResult(CharSequence msg) {
				Util.sendToast(R.string.convert_croodinate_faile);
				Util.print(msg);
			}
		};
		HttpProtocolService.sendProtocol(URL, param, "GETWITHOUTRESULT",
				ProtocolType.CONVERTLAT, requestResult);

	}

	public interface OnConverted {
		/**
		 * Same values as the plain listener, preceded by the views and address that were given to
		 * convert.
		 */
		void onConverted(LinearLayout ly, TextView tv, String address,
				ImageView iv, ProgressBar pb, double x, double y, String latlng);
	}

}
