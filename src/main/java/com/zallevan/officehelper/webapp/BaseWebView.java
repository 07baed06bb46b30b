/*
 * Wraps a single WebView that fills this FrameLayout. Every constructor creates it, so getWebView
 * returns it from construction on, and loadUrl passes straight through to it.
 */
package com.zallevan.officehelper.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 应用内网页的容器：内含一个WebView，布局中以此类声明
 */
public class BaseWebView extends FrameLayout {

	private WebView mWebView;

	public BaseWebView(Context context) {
		super(context);
		init(context);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Built with the same context as this container.
		mWebView = new WebView(context);
		addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * 加载网页地址或javascript:代码
	 */
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
