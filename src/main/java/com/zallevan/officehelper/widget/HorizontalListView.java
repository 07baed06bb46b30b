/*
 * Lays out every adapter row side by side and moves them sideways by a clamped scroll offset. When
 * the adapter reports a change, all rows are rebuilt from the adapter on the next measure or
 * layout. onLayout sums the row widths into the content width, clamps the offset to it, and places
 * the rows shifted left by the offset. Drags, flings and setSelection only change the offset and
 * request a new layout. Taps are hit-tested against the rows' frames.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List that lays its rows out from left to right and scrolls sideways with the finger. Meant for
 * short lists (such as the selected contacts), so every row of the adapter is kept as a child.
 * A tap on a row goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled past the start, always kept between 0 and content width minus view width.
	 */
	private int mScrollOffset = 0;
	private int mContentWidth = 0;
	/**
	 * Starts true, so the first measure builds the rows.
	 */
	private boolean mDataChanged = true;
	private GestureDetector mGesture;
	private Scroller mScroller;
	private final Rect mHitRect = new Rect();

	/**
	 * Any change, however small, marks every row for rebuilding.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter must stop triggering layouts of this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the row at position shows at the right edge; a position past the last row
	 * scrolls to the end.
	 */
	@Override
	public void setSelection(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so the rows are laid out first. For example, a row whose right edge is at
				// 300 while scrolled 50 in a 200-wide view gives 150, which puts that edge on the
				// view's right edge. MAX_VALUE is clamped to the end.
				int target;
				if (position >= getChildCount()) {
					target = Integer.MAX_VALUE;
				} else {
					View child = getChildAt(position);
					target = child.getRight() + mScrollOffset - getWidth();
				}
				scrollToOffset(target);
			}
		});
	}

	private void scrollToOffset(int offset) {
		// Content narrower than the view gives max 0, so it cannot scroll.
		int max = Math.max(0, mContentWidth - getWidth());
		mScrollOffset = Math.max(0, Math.min(max, offset));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mDataChanged) {
			rebuildChildren();
		}
		// Rows may be at most the inner height, or any height when the parent sets no limit.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
						? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each row take its natural width.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = maxHeight + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void rebuildChildren() {
		// Rows are made anew with no view reuse, and are added without requesting another layout.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Rows without params wrap their width and fill the height.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The data can change between measure and layout, so the rows are rebuilt and measured at
		// the current size.
		if (mDataChanged) {
			rebuildChildren();
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			x += getChildAt(i).getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		int max = Math.max(0, mContentWidth - getWidth());
		// Clamped again because the content may have shrunk.
		mScrollOffset = Math.max(0, Math.min(max, mScrollOffset));

		int childLeft = getPaddingLeft() - mScrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(childLeft, getPaddingTop(), childLeft + w, getPaddingTop() + h);
			childLeft += w;
		}
	}

	@Override
	public void computeScroll() {
		// During a fling the scroller supplies the next offset, which is clamped and applied until
		// the fling ends.
		if (mScroller.computeScrollOffset()) {
			scrollToOffset(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the gesture detector sees every event as well.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which raises the offset. The
			// parent is kept from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			scrollToOffset(mScrollOffset + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because it follows the finger, not the content. The fling is
			// bounded to the scroll range.
			mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0,
					Math.max(0, mContentWidth - getWidth()), 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(mHitRect);
				if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
					// The first row whose frame holds the tap gets the click, with the adapter's
					// id.
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
			return true;
		}
	};
}
