/*
 * Hosts one WebView that subclasses drive. onCreate builds the layout, progress dialog, toolbar
 * and web view, so loadUrl and getWebView work only after it has run. Web view callbacks pass
 * through two inner client classes to protected hooks (onUrlLoad, onLoadFinish, onAlert,
 * isNeedLoadPageTitle, downloadFile) that subclasses override. A file upload goes through a
 * chooser, and its pending callback is held in mUploadMessage until onActivityResult delivers a
 * file, a camera photo or null. Pages can also call the exposed virsical object to start a QR scan
 * whose result returns under CAPTURE_CODE.
 */
package com.zallevan.officehelper.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.capture.CaptureActivity;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.BigImageFileUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;

public class BaseWebActivity extends BaseActivityWithPattern {

    /**
     * Request code for the upload chooser; CAPTURE_CODE is public so subclasses can recognize the
     * scanner's result in their own onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 10;
    public static final int CAPTURE_CODE = 20;
    /**
     * Pending upload callback; it is non-null while a chooser is open, which blocks a second
     * chooser until the result is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Target file of the most recent camera intent, read back when the camera returns without
     * result data.
     */
    private String mCameraFilePath;

    private ProgressDialog progressDialog;
    private ToolBar toolBar;
    private WebView webView;

    /**
     * A page URL carrying wafer_action=no in its query hides the share button.
     */
    private static final String NO_SHARE_SIGN_NAME = "wafer_action";
    private static final String NO_SHARE_SIGN_VALUE = "no";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.web_regist_progress));
        progressDialog.setCancelable(true);
        progressDialog.setOnKeyListener(dialogKeyBackDown);

        initToolBar();

        webView = (WebView) findViewById(R.id.regist_web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay on because subclasses inject javascript: calls and pages call the
        // virsical interface.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages reach JsInterface as window.virsical.
        webView.addJavascriptInterface(new JsInterface(this),"virsical");
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        webView.setWebChromeClient(new RigistChromeClient());
        webView.setWebViewClient(new RigistViewClient());
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            downloadFile(url, contentDisposition, mimetype);
        }

    }

    /**
     * While the spinner is up, Back moves the page back in history and returns false so the dialog
     * still applies its own handling to the key; every other key is consumed.
     */
    private DialogInterface.OnKeyListener dialogKeyBackDown = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean handled = true;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                handled = false;
            }
            return handled;
        }
    };

    private void initToolBar() {
        toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getTitleStr());
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setTitleBarStr(String title){
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(title);
    }

    protected String getTitleStr() {
        return "";
    }

    protected void loadUrl(String url) {
    	webView.loadUrl(url);
    }

    /**
     * The base version shows the message through Util.alertError and reports it handled, so the
     * page's alert is confirmed at once.
     */
    protected boolean onAlert(String url, String message, final JsResult result) {
        Util.alertError(BaseWebActivity.this, message);
        return true;
    }

    protected boolean isNeedLoadPageTitle() {
    	return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delivers exactly one value to the pending callback, null on cancel, then clears it so
        // openChooser accepts the next request.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;

            // A result of OK with no data intent is taken as the camera case, because the camera
            // intent writes to mCameraFilePath via EXTRA_OUTPUT instead of returning a URI. The
            // photo is passed through resizeImageFile with 1024 by 1024, then announced to the
            // media scanner if the file exists.
            if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                File fileData = new File(mCameraFilePath);
                fileData = BigImageFileUtil.resizeImageFile(fileData, 1024, 1024);
                if (fileData.exists()) {
                    result = Uri.fromFile(fileData);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    sendBroadcast(intent);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is cancelled and nulled before teardown; onProgressChanged checks for null,
        // so later progress events leave it alone.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        webView.destroy();

        super.onDestroy();
    }

    protected boolean onUrlLoad(String url) {
        // For example, a URL ending ?id=3&wafer_action=no hides the share button; any other or
        // missing value shows it, sharing that URL. Returning false lets the web view load the URL
        // itself.
        String noShareWarn = Uri.parse(url).getQueryParameter(NO_SHARE_SIGN_NAME);
        if (NO_SHARE_SIGN_VALUE.equals(noShareWarn)) {
            hideShareBtn();
        } else {
            showShareBtn(url);
        }
        return false;
    }

    private void showShareBtn(final String url) {
        ToolBar toolBar = new ToolBar(this);
        toolBar.showRightButton();
        ToolBar.right_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_share_to));
        ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.shareText(BaseWebActivity.this, url, getString(R.string.share_url_title));
            }
        });
    }

    private void hideShareBtn() {
        ToolBar.hideRightButton();
    }

    protected void onLoadFinish(String url) {
    }

    private void showSslErrorDialog(final SslErrorHandler handler) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_ssl_cert_invalid);
        builder.setPositiveButton(R.string.continuee, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
                finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back walks the web history first and falls through to the default handling only when
        // there is no earlier page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    /**
     * The download URL is handed to PhoneUtil.openWeb; subclasses can override this to use the
     * disposition and MIME type.
     */
    protected void downloadFile(String url, String contentDisposition, String mimetype) {
        PhoneUtil.openWeb(this, url);
    }

    protected WebView getWebView() {
        return webView;
    }

    private class RigistViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            System.out.println(url);
            // A URL containing wx/apply is reloaded with the current language appended when that
            // language is en or zh_CN. Returning true stops the web view from loading the original
            // URL.
            if((url.contains("wx/apply"))
                    &&(LanguageSetting.getCurrLangStr().equals("en")
                    ||LanguageSetting.getCurrLangStr().equals("zh_CN"))){
                String newUrl =url + "&lang=" + LanguageSetting.getCurrLangStr();
                webView.loadUrl(newUrl);
                return true;
            }else {
                return BaseWebActivity.this.onUrlLoad(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BaseWebActivity.this.onLoadFinish(url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load without prompting the user.
            handler.cancel();
        }

    }

    protected class RigistChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A subclass that returns false from isNeedLoadPageTitle keeps its own title instead
            // of the page's.
            if (isNeedLoadPageTitle()) {
                setTitleBarStr(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            try {
                // When onAlert reports the alert handled, the JavaScript alert is confirmed at
                // once; otherwise a dialog confirms it on OK, shown only while the activity is not
                // finishing. Every path returns true, even after an ignored exception, so the web
                // view never shows its own alert.
                if (BaseWebActivity.this.onAlert(url, message, result)) {
                    result.confirm();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(BaseWebActivity.this).setTitle(R.string.alert_title_message).setMessage(message).setNeutralButton(R.string.alert_ok_button_caption,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    result.confirm();
                                }
                            }).create();
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            } catch (Exception exp) {
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            String url = view.getUrl();
            // The spinner appears only while a URL containing oauth/authorize or login is loading,
            // and is dismissed at 100 percent or for any other URL.
            if (url != null && (url.contains("oauth/authorize") || url.contains("login"))) {
                if (progressDialog == null) {
                    return;
                }
                if (newProgress == 100) {
                    progressDialog.dismiss();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    progressDialog.setProgress(newProgress);
                }
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Both signatures route to openChooser, which ignores a request while another upload is
         * still pending.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openChooser(uploadMsg, acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openChooser(uploadMsg, acceptType);
        }

        private void openChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
            }
        }

        
        // Create an intent that can start the Media Capture or Camera component
        private Intent createDefaultOpenableIntent() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            // The camera, video, audio and a vendor file-picker action appear as extra entries,
            // with the any-type openable GET_CONTENT intent as the chooser's main target.
            Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent(),
                    createSamsungFileIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            return chooser;
        }

        // Create a chooser intent to select the source to get image from.
        private Intent createChooserIntent(Intent... intents) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            return chooser;
        }

        // Camera intent writing the photo to a new file under DCIM/browser-photos
        private Intent createCameraIntent() {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
            // mkdirs runs before the path is built because the camera writes into this folder.
            // Each call replaces mCameraFilePath with a new <millis>.jpg name, so only the latest
            // camera target is read back.
            cameraDataDir.mkdirs();
            mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
            return i;
        }

        private Intent createCamcorderIntent() {
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        private Intent createSoundRecorderIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }

        private Intent createSamsungFileIntent() {
            Intent i = new Intent();
            i.setAction("com.sec.android.app.myfiles.PICK_DATA");
            i.putExtra("CONTENT_TYPE", "*/*");
            return i;
        }
    }

    private class JsInterface {

        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void startQrCode(){
            Bundle bundle = new Bundle();
            bundle.putString("type", "smartworkspace");
            // Starts the scanner for a result under CAPTURE_CODE with type smartworkspace. The
            // base onActivityResult does not handle that code, and subclasses such as
            // WebAppActivity read it.
            JumpToActivityForResult(CaptureActivity.class, bundle, CAPTURE_CODE);
        }
    }
}
