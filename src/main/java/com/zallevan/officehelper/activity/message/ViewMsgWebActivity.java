/*
 * Shows a web page whose URL arrives as the launching Intent's action, inside a BaseWebView with a
 * toolbar and back, forward and refresh controls. onCreate wires the controls only when that URL
 * is non-blank, then installs a page client, a chrome client and a download listener before
 * loading the page. The page client finishes the activity on one custom-scheme URL and refreshes
 * the arrow buttons as pages start and finish. The chrome client shows JavaScript alerts as
 * dialogs, swaps the progress bar with the refresh icon, and copies each page title into the
 * toolbar.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseWebViewActivity;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.BaseWebView;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * @Description 会话中的连接查看在此
 */
public class ViewMsgWebActivity extends BaseWebViewActivity {
    /**
     * Toolbar title view; it first shows the URL, and each page title reported to the chrome
     * client then replaces it.
     */
    private TextView titleTextView; // 标题
    private ImageView backImageView, forwardImageView, freshImageView;
    private ProgressBar progressBar;
    private BaseWebView baseWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_msg_web);
        baseWebView = (BaseWebView) findViewById(R.id.view_msg_web_view);
        init();
        // The URL travels as the Intent action rather than as data or an extra; when it is blank
        // nothing below runs, so the buttons stay unwired, no clients are installed and no page
        // loads.
        String url = getIntent().getAction();
        if (!StringUtil.isBlank(url)) {
            ToolBar toolBar = new ToolBar(this);
            ToolBar.hideRightButton();
            toolBar.setToolbarCentreText(url);
            titleTextView = toolBar.title;
            ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            backImageView = (ImageView) findViewById(R.id.view_msg_web_back);
            backImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The canGoBack guard makes a tap on the first page of the history do nothing
                    // instead of leaving the activity.
                    if (getBaseWebView().getWebView().canGoBack()) {
                        getBaseWebView().getWebView().goBack();
                    }
                }
            });
            forwardImageView = (ImageView) findViewById(R.id.view_msg_web_forward);
            forwardImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getBaseWebView().getWebView().canGoForward()) {
                        getBaseWebView().getWebView().goForward();
                    }
                }
            });
            freshImageView = (ImageView) findViewById(R.id.view_msg_web_fresh);
            freshImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getBaseWebView().getWebView().reload();
                }
            });
            // While a page loads, the progress bar takes the refresh icon's place, so tapping the
            // bar also reloads.
            progressBar = (ProgressBar) findViewById(R.id.view_msg_web_progress);
            progressBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getBaseWebView().getWebView().reload();
                }
            });
            // JavaScript and DOM storage are turned on and zoom is turned off before loadUrl, so
            // the first page already runs with these settings.
            WebSettings webSettings = getBaseWebView().getWebView().getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            getBaseWebView().getWebView().setWebViewClient(new RigistViewClient());
            getBaseWebView().getWebView().setWebChromeClient(new RigistChromeClient());
            getBaseWebView().getWebView().setDownloadListener(new MyWebViewDownLoadListener());
            Util.print("url:  " + url);
            loadUrl(url);
        }
    }

    /**
     * Hands the base class the view found in onCreate; it stays null until setContentView and
     * findViewById have run.
     */
    @Override
    protected BaseWebView getBaseWebView() {
        return baseWebView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not handled by the WebView. The URL goes to whichever app handles
            // ACTION_VIEW; if there is none, the download is ignored.
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Catching the exception keeps a URL that no installed app can open from throwing
                // out of the WebView callback.
                Util.print("no app to view: " + url);
            }
        }
    }

    private class RigistViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // Only this exact custom-scheme URL is intercepted: the activity closes, and returning
            // true stops the WebView from loading it. Any other URL returns false, so the WebView
            // loads it itself inside this activity.
            if (url.equals("wafersoh://registerOk")) {
                ViewMsgWebActivity.this.finish();
                result = true;
            }
            return result;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Re-reading the history at both page start and page finish keeps the arrow buttons in
            // step as each navigation begins and completes.
            updateButtonStatus();
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            updateButtonStatus();
            super.onPageFinished(view, url);
        }

        /**
         * For http ssl
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading any resource whose certificate check fails, and
            // the user gets no prompt to continue.
            handler.cancel();
        }
    }

    private class RigistChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the alert is handled here, and the page's script
            // waits until the OK button calls confirm.
            AlertDialog alertDialog = new AlertDialog.Builder(ViewMsgWebActivity.this).setTitle(R.string.alert_title_message).setMessage(message)
                    .setNeutralButton(R.string.alert_ok_button_caption, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            result.confirm();
                        }
                    }).create();
            alertDialog.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the progress bar gives way to the refresh icon, and below 100 the reverse
            // happens, changing visibility only when it differs; for example progress reports of
            // 10, 60 and 100 show the bar once and swap back once.
            if ((progressBar != null) && (freshImageView != null)) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    freshImageView.setVisibility(View.VISIBLE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (freshImageView.getVisibility() != View.GONE) {
                        freshImageView.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleTextView.setText(title);
            super.onReceivedTitle(view, title);
        }
    }

    private DialogInterface.OnKeyListener dialogKeyBackDown = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ViewMsgWebActivity.this.finish();
            }
            return false;
        }
    };

    /**
     * Reads the image views directly, so it relies on onCreate having assigned them; that holds
     * because only the page client, installed after the assignment, calls it.
     */
    public void updateButtonStatus() {
        backImageView.setEnabled(getBaseWebView().getWebView().canGoBack());
        forwardImageView.setEnabled(getBaseWebView().getWebView().canGoForward());
    }
}
