/*
 * Shows the same trial registration page as WebRegistActivity under its own title and finishes
 * when the page navigates to the success address.
 */
package com.zallevan.officehelper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseWebViewActivity;
import com.zallevan.officehelper.webapp.BaseWebView;

/**
 * 体验版注册界面
 * 
 */
public class WebUserRegisterActivity extends BaseWebViewActivity {
	private static final String REGIST_URL = "http://cloud.company.example/try/";
	private BaseWebView baseWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);

		baseWebView = (BaseWebView) findViewById(R.id.webview);
		init();

		loadUrl(REGIST_URL);
	}

	@Override
	protected String getTitleStr() {
		return getString(R.string.title_activity_regist_user);
	}

	@Override
	protected boolean onUrlLoad(String url) {
		boolean b = false;

		// Only an exact match on the completion URL closes the activity and reports the load as
		// handled; a URL with anything appended returns false.
		if (url.equals("wafersoh://registerOk")) {
			finish();
			b = true;
		}

		return b;
	}

	@Override
	protected BaseWebView getBaseWebView() {
		return baseWebView;
	}

}
