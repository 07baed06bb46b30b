package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * PullRefreshListView that also loads more (LoadMoreFooter): when the list comes to rest with its
 * last row in view, a "正在加载..." row shows at the bottom and the OnLoadingListener is called. The
 * screen ends the load with onLoadComplete, which hides the row again.
 */
public class RefreshLoadListView extends PullRefreshListView {

	private LoadMoreFooter footer;
	/** Whether reaching the bottom starts a load */
	protected boolean loadEnable = true;
	private OnLoadingListener loadingListener;

	public RefreshLoadListView(Context context) {
		super(context);
		initFootView();
	}

	public RefreshLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFootView();
	}

	public RefreshLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFootView();
	}

	private void initFootView() {
		footer = new LoadMoreFooter(this) {
			@Override
			boolean canLoad() {
				return loadEnable && loadingListener != null;
			}

			@Override
			void onLoading() {
				loadingListener.onLoading();
			}
		};
		super.setOnScrollListener(footer);
	}

	/**
	 * The list listens to its own scrolling; a listener set here is called as well.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		footer.userScrollListener = l;
	}

	public void setOnLoadingListener(OnLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public void onLoadComplete() {
		footer.onLoadComplete();
	}

	public interface OnLoadingListener {
		void onLoading();
	}
}
