/*
 * Serves as the base for objects exposed to web page scripts, holding the activity and web view
 * they act on. A static flag records whether any bridge completed config, and a debug setting
 * persists in preferences. callJs builds a javascript: URL from a function name and quoted,
 * escaped arguments and loads it on the main thread.
 */
package com.zallevan.officehelper.webapp.webinterface;

import android.app.Activity;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.webapp.BaseWebView;

abstract public class BaseInterface {

    public static final int ERROR_CODE_TIME_OUT = 200;
    public static final int ERROR_CODE_NOT_CONFIG = 201;
    protected Activity mActivity;
    protected BaseWebView mBaseWebView;
    private static final String PREF_BOOLEAN_IS_DEBUG = "pref_boolean_is_debug";
    /**
     * Static, so every bridge instance in the process shares it; no shown code resets it once set.
     */
    private static boolean hadConfig = false;
    public BaseInterface(Activity activity, BaseWebView webview) {
        mActivity = activity;
        mBaseWebView = webview;
    }

    public static void setHadConfig(){
    	hadConfig = true;
    }
    public static  boolean isHadConfig(){
    	return hadConfig;
    }
    protected void setDebugMode(boolean debug) {
        PrefName.putBoolean(PREF_BOOLEAN_IS_DEBUG, debug);
    }

    protected boolean isDebugMode() {
        return PrefName.getBoolean(PREF_BOOLEAN_IS_DEBUG, false);
    }

    abstract public String jsModeName();

    // Escapes a value for use inside a single-quoted JavaScript string literal
    public static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void callJs(final String functionName, final String... params) {
        // Bridge methods are called off the UI thread, while the web view must be driven from the
        // main thread.
        MyApplication.doInMain(new Runnable() {

            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                String paramsStr;
                if (params != null && params.length > 0) {
                    for (String param : params) {
                        // callJs("f", "a", "b'c") yields javascript:f('a','b\'c'); a null argument
                        // is appended as 'null'.
                        sb.append(",").append("'").append(escapeJsString(param)).append("'");
                    }
                    // substring(1) drops the comma added before the first argument.
                    paramsStr = "(" + sb.substring(1) + ")";
                } else {
                    paramsStr = "()";
                }
                String functionUrl = "javascript:" + functionName + paramsStr;
                mBaseWebView.loadUrl(functionUrl);
            }
        });
    }
}
