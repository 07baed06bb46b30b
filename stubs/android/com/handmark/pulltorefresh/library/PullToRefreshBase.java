/*
 * Each loading bar here is grown or shrunk in height at once, not scrolled into view with the
 * library's smooth animation, and Mode lacks the library's DISABLED and MANUAL_REFRESH_ONLY
 * values.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library):
 * a vertical layout holding a loading bar on top, the refreshable view, and a loading bar at
 * the bottom. Pulling down at the top (or up at the end, when the mode allows it) past the
 * bar's height and letting go starts a refresh and calls the listener; onRefreshComplete()
 * hides the bar again. setRefreshing() only shows the bar: the caller starts its own load.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拖动距离与手指移动距离之比的倒数 */
	private static final float FRICTION = 2.0f;

	/** 可以从哪一端拉动刷新 */
	public enum Mode {
		/** 只能在顶部下拉刷新（默认） */
		PULL_FROM_START,
		/** 只能在底部上拉加载更多 */
		PULL_FROM_END,
		/** 两端都可以 */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 刷新回调：两端的拉动都会调用 onRefresh */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 刷新回调：顶部下拉与底部上拉分开回调 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;

	private Mode mMode = Mode.PULL_FROM_START;
	/** 当前正在拉动或刷新的一端 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing = false;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private final int mTouchSlop;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	private boolean mReleaseToRefresh = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** 创建被包裹的可滚动视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可滚动视图是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 可滚动视图是否已在底部，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** 包裹可滚动视图的容器，空视图也放在这里 */
	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final void setMode(Mode mode) {
		if (mode != null && mode != mMode) {
			mMode = mode;
			if (!mRefreshing) {
				resetLayouts();
			}
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** 两端加载条的文字设置 */
	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.addLayout(mHeaderLayout);
		}
		if (includeEnd) {
			proxy.addLayout(mFooterLayout);
		}
		return proxy;
	}

	/** 显示顶部的刷新状态（不回调监听器，由调用方自己加载数据） */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/** doScroll 为 false 时同样只显示刷新状态 */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			mCurrentMode = Mode.PULL_FROM_START;
			mRefreshing = true;
			mIsBeingDragged = false;
			mHeaderLayout.refreshing();
			mHeaderLayout.setVisibleHeight(mHeaderLayout.getContentSize());
			mFooterLayout.setVisibleHeight(0);
		}
	}

	/** 数据加载结束后调用，收起加载条 */
	public final void onRefreshComplete() {
		// This resets the bars even when no refresh is running, while the library does nothing in
		// that case.
		mRefreshing = false;
		mIsBeingDragged = false;
		resetLayouts();
	}

	private void resetLayouts() {
		mHeaderLayout.reset();
		mFooterLayout.reset();
		mHeaderLayout.setVisibleHeight(0);
		mFooterLayout.setVisibleHeight(0);
	}

	private boolean startDragIfReady(float dy) {
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
			return true;
		}
		if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every touch is left to the child view, so the list can still scroll;
		// the library by default swallows move events until onRefreshComplete.
		if (mRefreshing || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && startDragIfReady(event.getY() - mInitialMotionY)) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有接收按下事件（例如列表为空），由这里接着处理拉动
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			return mMode.permitsPullFromStart() && isReadyForPullStart()
					|| mMode.permitsPullFromEnd() && isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialMotionY;
			if (!mIsBeingDragged) {
				mIsBeingDragged = startDragIfReady(dy);
			}
			if (mIsBeingDragged) {
				pullEvent(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mReleaseToRefresh && event.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshFromPull();
				} else {
					resetLayouts();
				}
				mReleaseToRefresh = false;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void pullEvent(float dy) {
		boolean fromStart = mCurrentMode == Mode.PULL_FROM_START;
		int height = Math.round(Math.max(0f, (fromStart ? dy : -dy) / FRICTION));
		LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
		layout.setVisibleHeight(height);
		mReleaseToRefresh = height >= layout.getContentSize();
		if (mReleaseToRefresh) {
			layout.releaseToRefresh();
		} else {
			layout.pullToRefresh();
		}
	}

	private void startRefreshFromPull() {
		mRefreshing = true;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.refreshing();
		layout.setVisibleHeight(layout.getContentSize());
		callRefreshListener();
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}
}
