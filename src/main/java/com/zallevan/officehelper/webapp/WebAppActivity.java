/*
 * Hosts a web app in a BaseWebView, reached through start, which packs the URL and display name
 * into the intent. onCreate loads the URL with the session token and language appended and
 * registers two JavaScript bridges, "control" and "captureqr". Whenever the configured server's
 * login page finishes loading, the stored user id, domain and password are injected into the
 * page's login function. Back navigation is refused at the first history entry and whenever the
 * previous entry is that login page. Scanner results arriving with request code 111 are routed to
 * the QR bridge, which passes them to the page.
 */
package com.zallevan.officehelper.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.Toast;

import com.lib.qrcode.QrCodeHelper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseWebViewActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.webinterface.BaseInterface;
import com.zallevan.officehelper.webapp.webinterface.ControlInterface;

public class WebAppActivity extends BaseWebViewActivity {

    private static final int CAPTURE_CODE = 2000;
    public static final String EXT_WEB_APP_URL = "ext.web.app.url";
    public static final String EXT_WEB_APP_NAME = "ext.web.app.name";

    /**
     * Path suffix that isAuthorUrl matches against the end of a loaded URL.
     */
    public static final String AUTHOR_PAGE_URL = "/login.jsp";

    private BaseWebView webView;
    private ControlInterface controlInterface;
    private QRCaptureInterface qRCaptureInterface;

    public static void start(Context context, String url, String name) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra(EXT_WEB_APP_URL, url);
        intent.putExtra(EXT_WEB_APP_NAME, name);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_web);
        webView = (BaseWebView) findViewById(R.id.webview);
        init();

        String appUrl = getIntent().getStringExtra(EXT_WEB_APP_URL);
        String appName = getIntent().getStringExtra(EXT_WEB_APP_NAME);
        setTitleBarStr(appName);
        // A missing or blank URL loads nothing, though the title and bridges are still set up.
        if (StringUtil.isNotBlank(appUrl)) {
            webView.loadUrl(addToken(appUrl));
        }

        addInterfaces();

    }

    private String addToken(@NonNull String url) {
        // 如果有参数
        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }

        return url + "token=" + PrefName.getToken() + "&lang=" + LanguageSetting.getCurrLangStr();
    }

    private void addInterfaces() {
        controlInterface = new ControlInterface(this, webView);
        // Each bridge is exposed to page scripts under the name its jsModeName returns.
        webView.getWebView().addJavascriptInterface(controlInterface, controlInterface.jsModeName());

        qRCaptureInterface = new QRCaptureInterface(this, webView);
        webView.getWebView().addJavascriptInterface(qRCaptureInterface, qRCaptureInterface.jsModeName());
    }

    @Override
    protected void onLoadFinish(String url) {
        // The login call is injected before the base class handles the finished load.
        if (isAuthorUrl(url)) {
            Util.print("加载了认证页面，准备提交用户数据");
            submitUserInfo();
        }
        super.onLoadFinish(url);
    }

    @Override
    protected BaseWebView getBaseWebView() {
        return webView;
    }

    private boolean isAuthorUrl(String url) {
        // The URL must begin with the stored server URL and end exactly with "/login.jsp", so
        // "/login.jsp?x=1" does not match.
        return url.startsWith(PrefName.getServerUrl()) && url.endsWith(AUTHOR_PAGE_URL);
    }

    private void submitUserInfo() {
        String name = PrefName.getCurrUserId();
        String domain = PrefName.getString("lastdomain", "");
        String passwd = PrefName.getCurrUserPasswd();
        // Both values are escaped so quotes or backslashes cannot break the literal; the call
        // looks like javascript:login('id@domain','secret').
        String functionUrl = "javascript:login('" + BaseInterface.escapeJsString(name + "@" + domain) + "','"
                + BaseInterface.escapeJsString(passwd) + "')";
        getBaseWebView().loadUrl(functionUrl);
        // The log line masks the password.
        Util.print("javascript:login('" + name + "@" + domain + "', ***)");

    }


    @Override
    protected boolean canGoback() {

        if (!super.canGoback()) {
            return false;
        }

        WebBackForwardList webBackForwardList = webView.getWebView().copyBackForwardList();

        // At index 0 there is no earlier entry to return to.
        if (webBackForwardList.getCurrentIndex() == 0) {
            return false;
        }

        if (webBackForwardList != null && webBackForwardList.getSize() > 0
                && webBackForwardList.getCurrentIndex() < webBackForwardList.getSize()) {
            // Going back onto the login page would reload it and, through onLoadFinish, submit the
            // credentials again, so that step is refused.
            WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
            if (isAuthorUrl(webHistoryItem.getUrl())) {
                return false;
            }
            return true;
        }

        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only OK results with code 111 and non-null data reach the QR bridge; every other
                // case is ignored.
                case 111:
                    if (data != null) {
                        String result = data.getStringExtra("qrContent");
                        qRCaptureInterface.onGotUrl(result);
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Declared as an inner class so scan can start the scanner from the enclosing activity.
     */
    public class QRCaptureInterface extends BaseInterface {

        public QRCaptureInterface(Activity activity, BaseWebView webview) {
            super(activity, webview);
        }

        private static final int REQUEST_CODE_CAPTURE_QR_CODE = 12321;
        private static final String CAPTURE_QR_RESULT_FUNCTION_NAME = "captureQRResult";

        @Override
        public String jsModeName() {
            return "captureqr";
        }

        @JavascriptInterface
        public void scan() {
            // The flag is static in BaseInterface and set by a successful control config, so
            // scanning is blocked until the page has configured the control bridge.
            if (isHadConfig()) {
                QrCodeHelper.goToQrcodeScanActivity(WebAppActivity.this);
            } else {
                Toast.makeText(mActivity, "Not call config", Toast.LENGTH_LONG).show();
            }
        }

        public void onGotUrl(String result) {
            // A scan of "abc" becomes javascript:captureQRResult('0','abc','0','').
            callJs(CAPTURE_QR_RESULT_FUNCTION_NAME, "0", result, "0", "");

        }
    }

}
