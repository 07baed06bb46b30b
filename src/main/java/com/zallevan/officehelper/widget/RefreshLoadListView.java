package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * PullRefreshListView that also loads more: when the list comes to rest with its last row in
 * view, a "正在加载..." row shows at the bottom and the OnLoadingListener is called. The screen ends
 * the load with onLoadComplete, which hides the row again.
 */
public class RefreshLoadListView extends PullRefreshListView {

	private LinearLayout footView;
	private LinearLayout footContent;
	private boolean isLoading = false;
	/** Whether reaching the bottom starts a load */
	protected boolean loadEnable = true;
	private OnLoadingListener loadingListener;
	private AbsListView.OnScrollListener userScrollListener;

	public RefreshLoadListView(Context context) {
		super(context);
		initFootView(context);
	}

	public RefreshLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFootView(context);
	}

	public RefreshLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFootView(context);
	}

	private void initFootView(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		footView = new LinearLayout(context);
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
		addFooterView(footView, null, false);

		super.setOnScrollListener(new AbsListView.OnScrollListener() {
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
		});
	}

	/**
	 * The list listens to its own scrolling; a listener set here is called as well.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		userScrollListener = l;
	}

	public void setOnLoadingListener(OnLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public void onLoadComplete() {
		isLoading = false;
		footContent.setVisibility(View.GONE);
	}

	private void checkLoad() {
		if (!loadEnable || isLoading || loadingListener == null) {
			return;
		}
		int dataRows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (dataRows > 0 && getLastVisiblePosition() >= getCount() - 1) {
			isLoading = true;
			footContent.setVisibility(View.VISIBLE);
			loadingListener.onLoading();
		}
	}

	public interface OnLoadingListener {
		void onLoading();
	}
}
