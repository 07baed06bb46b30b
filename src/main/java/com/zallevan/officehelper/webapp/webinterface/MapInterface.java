/*
 * Declares the "map" bridge; location currently does nothing, and two helpers format calls to the
 * page's locationResult with a success flag, address, latitude, longitude and an error code and
 * message.
 */
package com.zallevan.officehelper.webapp.webinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.zallevan.officehelper.webapp.BaseWebView;

public class MapInterface extends BaseInterface {
    private static final String LOCATION_RESULT_FUNCTION_NAME = "locationResult";

    @Override
    public String jsModeName() {
        return "map";
    }

    /**
     * Shadows the inherited field; the constructor sets only the inherited one.
     */
    private Activity mActivity;

    public MapInterface(Activity activity, BaseWebView webview) {
        super(activity, webview);
    }

    @JavascriptInterface
    public void location() {
    }

    private void locationSuccess(String  addr, double lat, double lng) {
        // Coordinates become strings by concatenation, so 31.2 is sent as '31.2'.
        callJs(LOCATION_RESULT_FUNCTION_NAME, "0", addr, "" + lat, "" + lng, "0", "");
    }

    private void locationFail(int errCode, String errorStr) {
        callJs(LOCATION_RESULT_FUNCTION_NAME, "1", "", "", "", "" + errCode, errorStr);
    }
}
