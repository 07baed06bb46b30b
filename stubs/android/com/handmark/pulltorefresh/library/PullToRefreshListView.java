/*
 * Unlike the library, the list's own header and footer are empty frames: the library puts loading
 * bars in them and, while refreshing, shows those inside the list in place of the outer bars.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library's ListView wrapper: getRefreshableView() is the
 * ListView; pulling down at its top refreshes, pulling up at its end (Mode.PULL_FROM_END or
 * BOTH) loads more. As in the library, the ListView holds one header and one footer of its own
 * that cannot be clicked, so item positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private View mEmptyView;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView lv = new InternalListView(context, attrs);
		// 布局里的 id 留给外层控件
		lv.setId(android.R.id.list);
		// 与原库一样，列表自带一个不可点击的头部（所以第一条数据的 position 是 1）和一个尾部
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	/** 在第一次 setAdapter 时加上列表自带的尾部，放在调用方自己加的尾部之后 */
	private static class InternalListView extends ListView {

		private boolean mAddedFooter = false;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			if (!mAddedFooter) {
				addFooterView(new FrameLayout(getContext()), null, false);
				mAddedFooter = true;
			}
			super.setAdapter(adapter);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getVisibility() != View.VISIBLE) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getVisibility() != View.VISIBLE) {
			return true;
		}
		int lastIndex = adapter.getCount() - 1;
		if (lv.getLastVisiblePosition() < lastIndex) {
			return false;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/** 列表为空时显示的视图，放在列表所在的位置上 */
	public void setEmptyView(View emptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null) {
			wrapper.removeView(mEmptyView);
		}
		mEmptyView = emptyView;
		if (emptyView != null) {
			ViewParent parent = emptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			wrapper.addView(emptyView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		getRefreshableView().setEmptyView(emptyView);
	}
}
