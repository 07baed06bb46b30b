package com.zallevan.officehelper.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zallevan.officehelper.widget.RefreshLoadListView;

/**
 * List with pull-to-refresh and load-more, both reported to one IXListViewListener. Either can
 * be switched off; stopRefresh and stopLoadMore end them, and setRefreshTime shows when the list
 * was last refreshed.
 */
public class XListView extends RefreshLoadListView {

	private IXListViewListener mListViewListener;

	public XListView(Context context) {
		super(context);
		init();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The time line keeps its room from the start, so the hidden header keeps its height.
		lastUpdatedTextView.setVisibility(View.INVISIBLE);
		onRefreshComplete();
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
		});
		setOnLoadingListener(new OnLoadingListener() {
			@Override
			public void onLoading() {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		onLoadComplete();
	}

	public void setRefreshTime(String time) {
		lastUpdatedTextView.setText("最后更新：" + time);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
