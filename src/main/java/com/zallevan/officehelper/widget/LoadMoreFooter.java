package com.zallevan.officehelper.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The load-more row of PullToRefreshListView and RefreshLoadListView, added as the list's footer.
 * The list sets this as its own scroll listener: when the list comes to rest with its last row in
 * view (and canLoad), the "正在加载..." row shows and onLoading is called; onLoadComplete hides it.
 * A scroll listener the screen sets on the list goes in userScrollListener and is called as well.
 */
abstract class LoadMoreFooter implements AbsListView.OnScrollListener {

	private final ListView list;
	private LinearLayout footContent;
	private boolean isLoading = false;
	AbsListView.OnScrollListener userScrollListener;

	/** Builds the row and adds it to the list as its footer */
	LoadMoreFooter(ListView list) {
		this.list = list;
		Context context = list.getContext();
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.VERTICAL);
		footContent = new LinearLayout(context);
		footContent.setOrientation(LinearLayout.HORIZONTAL);
		footContent.setGravity(Gravity.CENTER);
		footContent.setPadding(0, padding, 0, padding);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footContent.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(context);
		textView.setText("正在加载...");
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = padding;
		footContent.addView(textView, textParams);
		footContent.setVisibility(View.GONE);
		footView.addView(footContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.addFooterView(footView, null, false);
	}

	/** Whether a load may start now (a listener is set and loading is switched on) */
	abstract boolean canLoad();

	/** Calls the screen's loading listener */
	abstract void onLoading();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			checkLoad();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	void onLoadComplete() {
		isLoading = false;
		footContent.setVisibility(View.GONE);
	}

	private void checkLoad() {
		if (isLoading || !canLoad()) {
			return;
		}
		int dataRows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		if (dataRows > 0 && list.getLastVisiblePosition() >= list.getCount() - 1) {
			isLoading = true;
			footContent.setVisibility(View.VISIBLE);
			onLoading();
		}
	}
}
