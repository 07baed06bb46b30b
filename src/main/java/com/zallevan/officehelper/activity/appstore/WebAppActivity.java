/*
 * Shows a web app in the shared web view and, when the server's login page finishes loading, signs
 * the user in by calling the page's JavaScript with the stored credentials. start packs the URL
 * and title into extras that onCreate reads after the base class has built the web view. A QR scan
 * result is forwarded to the page the same way, through a javascript: URL.
 */
package com.zallevan.officehelper.activity.appstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.base.BaseWebActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;

public class WebAppActivity extends BaseWebActivity {

    public static final String AUTHOR_PAGE_URL = "/login.jsp";
    private final static String EXT_WEB_APP_URL = "ext.web.app.url";
    private final static String EXT_WEB_APP_NAME = "ext.web.app.name";


    public static void start(Context context, String url, String name) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra(EXT_WEB_APP_URL, url);
        intent.putExtra(EXT_WEB_APP_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(EXT_WEB_APP_URL);
        String name = getIntent().getStringExtra(EXT_WEB_APP_NAME);

        setTitleBarStr(name);
        if (StringUtil.isNotBlank(url))
            loadUrl(url);
    }

    @Override
    protected void onLoadFinish(String url) {
        if (isAuthorUrl(url)) {
            submitUserInfo();
        }
        super.onLoadFinish(url);
    }

    private boolean isAuthorUrl(String url) {
        String serverUrl = PrefName.getServerUrl();
        // Take a server URL of 8 characters with no trailing slash. Then server + "/login.jsp" has
        // '/' at index 8 and matches, while server + "x/login.jsp" has 'x' there and does not, so
        // only a login page directly under the server matches.
        if (!url.startsWith(serverUrl) || !url.endsWith(AUTHOR_PAGE_URL)) {
            return false;
        }
        if (url.length() == serverUrl.length() || serverUrl.endsWith("/")) {
            return true;
        }
        return url.charAt(serverUrl.length()) == '/';
    }

    private void submitUserInfo() {
        String name = PrefName.getCurrUserId();
        String domain = MyApplication.getPref().getString("lastdomain", "");
        String passwd = PrefName.getCurrUserPasswd();
        // Calls the page's own login function with "user@domain" and the password as single-quoted
        // arguments.
        String functionUrl = "javascript:login('" + escapeJs(name) + "@" + escapeJs(domain) + "','" + escapeJs(passwd) + "')";
        getWebView().loadUrl(functionUrl);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so O'Brien becomes O\'Brien; escaping quotes first would
        // double the backslash just added and end the literal early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_CODE:
                    String functionUrl = "javascript:sendCodeToWeb('" + escapeJs(data.getExtras().getString("workspaceUrl")) + "')";
                    System.out.println("functionUrl:" + functionUrl);
                    getWebView().loadUrl(functionUrl);
                    break;
            }
        }
    }

}
