/*
 * Base for screens that show a page in a BaseWebView: a subclass sets its layout, calls init() to
 * wire the toolbar and WebView, then calls loadUrl(). init() installs a WebViewClient and a
 * WebChromeClient that route link clicks to onUrlLoad, finished pages to onLoadFinish, page titles
 * to the toolbar and downloads to downloadFile. Subclasses change behaviour by overriding those
 * hooks rather than the clients. The back key first walks the WebView history and falls to the
 * parent handling only when there is nothing left to go back to.
 */
package com.zallevan.officehelper.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.BaseWebView;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 以BaseWebView显示网页的界面基类。子类设置布局、取得BaseWebView后调用init()，再loadUrl。
 * 子类可覆盖标题、链接拦截、加载完成、文件下载及返回的处理。
 */
public abstract class BaseWebViewActivity extends BaseActivityWithPattern {

	/**
	 * 界面中的BaseWebView
	 */
	protected abstract BaseWebView getBaseWebView();

	/**
	 * 初始化标题栏和WebView，须在setContentView并取得BaseWebView之后调用
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		// The toolbar is set up first with getTitleStr(), which is empty by default, so the title
		// stays blank until the page reports its own title.
		initToolBar();
		WebView webView = getBaseWebView().getWebView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setWebViewClient(new BaseViewClient());
		webView.setWebChromeClient(new BaseChromeClient());
		// Only the url, Content-Disposition and MIME type reach downloadFile; the user agent and
		// content length are dropped here.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				downloadFile(url, contentDisposition, mimetype);
			}
		});
	}

	/**
	 * The left toolbar button closes the activity rather than stepping back inside the page.
	 */
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getTitleStr());
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Creates a new ToolBar on this activity each time and sets only its centre text;
	 * onReceivedTitle calls it whenever a page title arrives.
	 */
	protected void setTitleBarStr(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
	}

	/**
	 * 标题栏文字，默认为空（由网页标题填充）
	 */
	protected String getTitleStr() {
		return "";
	}

	/**
	 * 是否以网页标题作为标题栏文字
	 */
	protected boolean isNeedLoadPageTitle() {
		return true;
	}

	protected void loadUrl(String url) {
		getBaseWebView().loadUrl(url);
	}

	/**
	 * 网页内跳转链接时调用，返回true表示已处理、WebView不再加载
	 */
	protected boolean onUrlLoad(String url) {
		// Returning false leaves navigation to the WebView, so by default every link loads inside
		// it.
		return false;
	}

	/**
	 * 网页加载完成
	 */
	protected void onLoadFinish(String url) {
	}

	/**
	 * 网页中的下载，默认交给系统浏览器等应用打开
	 */
	protected void downloadFile(String url, String contentDisposition, String mimetype) {
		try {
			// Hands the url to any app that can view it; if none is installed the failure is only
			// logged and the download is dropped.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Util.print("no activity to open " + url);
		}
	}

	/**
	 * 返回键是否在网页中后退
	 */
	protected boolean canGoback() {
		// The null check lets the back key still work when the subclass has no BaseWebView yet.
		return getBaseWebView() != null && getBaseWebView().getWebView().canGoBack();
	}

	@Override
	protected boolean onBackKeyDown() {
		// Back pops one page of WebView history and consumes the event; only with empty history
		// does the parent class decide.
		if (canGoback()) {
			getBaseWebView().getWebView().goBack();
			return true;
		}
		return super.onBackKeyDown();
	}

	private class BaseViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return onUrlLoad(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The subclass hook runs after the default handling, for each page the WebView reports
			// as finished.
			super.onPageFinished(view, url);
			onLoadFinish(url);
		}

		/**
		 * Cancelling the handler stops the load instead of proceeding past the certificate error.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书有误的网页不显示
			handler.cancel();
		}
	}

	private class BaseChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title replaces the toolbar text only while the subclass keeps
			// isNeedLoadPageTitle() true.
			if (isNeedLoadPageTitle()) {
				setTitleBarStr(title);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// A finishing activity gets no dialog; cancelling the result still releases the script
			// waiting on the alert, and returning true keeps the WebView from handling it itself.
			if (isFinishing()) {
				result.cancel();
				return true;
			}
			AlertDialog alertDialog = new AlertDialog.Builder(BaseWebViewActivity.this)
					.setTitle(R.string.alert_title_message).setMessage(message)
					.setNeutralButton(R.string.alert_ok_button_caption, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).create();
			// Not cancelable, so the only way out is the OK button, which confirms the result; a
			// back-press dismissal would leave the script's alert unanswered.
			alertDialog.setCancelable(false);
			alertDialog.show();
			// True means the alert is handled here and the page waits until confirm() is called.
			return true;
		}
	}
}
