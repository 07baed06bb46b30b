package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * Expandable list with a pinned group title (see TitleExpandListView), pull-to-refresh
 * (PullRefreshHeader) and load-more (LoadMoreFooter). When the list is at its top, dragging down
 * past the refresh row and letting go shows "正在刷新..." and calls the OnRefreshListener; the
 * screen ends it with onRefreshComplete. When the list comes to rest with its last row in view, a
 * "正在加载..." row shows and the OnLoadingListener is called; the screen ends it with onLoadComplete.
 */
public class PullToRefreshListView extends TitleExpandListView {

	private PullRefreshHeader header;
	private OnRefreshListener refreshListener;

	private LoadMoreFooter footer;
	private OnLoadingListener loadingListener;

	public PullToRefreshListView(Context context) {
		super(context);
		initHeadAndFoot();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeadAndFoot();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeadAndFoot();
	}

	private void initHeadAndFoot() {
		header = new PullRefreshHeader(this) {
			@Override
			void onRefresh() {
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		};
		footer = new LoadMoreFooter(this) {
			@Override
			boolean canLoad() {
				return loadingListener != null;
			}

			@Override
			void onLoading() {
				loadingListener.onLoading();
			}
		};
		super.setOnScrollListener(footer);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		header.onRefreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		header.handlePull(event);
		return super.onTouchEvent(event);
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

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadingListener {
		void onLoading();
	}
}
