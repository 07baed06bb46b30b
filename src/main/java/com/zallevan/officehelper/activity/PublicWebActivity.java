/*
 * Opens the address passed as the url extra in a WebView, keeps link navigation inside it and lets
 * the user share that address. onCreate reads the url, sets up the toolbar with a hidden title, a
 * back button and a share button, configures the WebView, then loads the page. The back key walks
 * back through the WebView's history before the key is passed on.
 */
package com.zallevan.officehelper.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.message.CollectDataUpdate;
import com.zallevan.officehelper.protocol.result.PublicAccountMsg;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.widget.ToolBar;

public class PublicWebActivity extends BaseActivityWithPattern {

	private WebView webView;
	String url = "";
	public final static String EXT_MESSAGE = "ext.msg";
	public final static String ACTION_SHOW_COLLECT_STRING = "action.show.collect";
	public final static String EXT_MESSAGE_ID = "ext.msg.id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_webview);
		// Read before initToolBar because the share button sends this value; navigation inside the
		// page never changes it, so sharing always sends the first address.
		url = getIntent().getStringExtra("url");
		initToolBar();
		init();
		webView.loadUrl(url);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.hideCentreTextView();
		ToolBar.left_btn.setOnClickListener(listener);
		toolBar.showRightButton();
		ToolBar.right_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_share_to));
		ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtil.shareText(PublicWebActivity.this, url, getString(R.string.share_url_title));
			}
		});
	}

	private void init() {
		webView = (WebView) findViewById(R.id.public_webview_web);
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are on for pages that need them, while zoom and the saving of
		// form data and passwords are off.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		// A wide viewport with single-column layout fits page content to the screen width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// the default handling cancels loading on certificate errors
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link in this same WebView and returning true keeps
				// navigation inside this screen instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.toolbar_left_back_btn:
					PublicWebActivity.this.finish();
					break;
				case R.id.toolbar_right_button:
					CollectDataUpdate collectDataUpdate = new CollectDataUpdate(PublicWebActivity.this);
					PublicAccountMsg publicAccountMsg = (PublicAccountMsg)getIntent().getSerializableExtra(EXT_MESSAGE);
					collectDataUpdate.collectMsg(publicAccountMsg);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, Back goes one page back and the key is consumed;
		// otherwise the key goes to the superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
