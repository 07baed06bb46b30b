package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Part of the stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), used
 * by PullToRefreshBase only: the loading bar at either end of the view, a small spinner and a label
 * that follows the pull state (pull, release, refreshing), by default in the configured language.
 */
class LoadingLayout extends LinearLayout {

	private static final int CONTENT_HEIGHT_DP = 56;

	private final ProgressBar mProgressBar;
	private final TextView mLabel;
	private final int mContentSize;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mContentSize = Math.round(CONTENT_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		// the default labels follow the configured language: Chinese for zh, English otherwise
		if ("zh".equals(context.getResources().getConfiguration().locale.getLanguage())) {
			mPullLabel = start ? "下拉刷新" : "上拉加载更多";
			mReleaseLabel = start ? "松开刷新" : "松开加载更多";
			mRefreshingLabel = "正在加载...";
		} else {
			mPullLabel = start ? "Pull to refresh" : "Pull up to load more";
			mReleaseLabel = start ? "Release to refresh" : "Release to load more";
			mRefreshingLabel = "Loading...";
		}

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mLabel = new TextView(context);
		mLabel.setPadding(mContentSize / 6, 0, 0, 0);
		mLabel.setText(mPullLabel);
		addView(mLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	int getContentSize() {
		return mContentSize;
	}

	void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	void pullToRefresh() {
		mProgressBar.setVisibility(View.GONE);
		mLabel.setText(mPullLabel);
	}

	void releaseToRefresh() {
		mProgressBar.setVisibility(View.GONE);
		mLabel.setText(mReleaseLabel);
	}

	void refreshing() {
		mProgressBar.setVisibility(View.VISIBLE);
		mLabel.setText(mRefreshingLabel);
	}

	void reset() {
		pullToRefresh();
	}
}
