package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose group title stays pinned at the top while that group's rows scroll
 * under it; the next group's title pushes it up and out. The pinned title is the adapter's own
 * group view. It follows scrolling by itself; after a change of the data the screen calls
 * configureHeaderView with the first visible position.
 */
public class TitleExpandListView extends ExpandableListView {

	/** Whether a group title is pinned at all */
	protected boolean pinHeader = true;

	private View mHeaderView;
	private boolean mHeaderVisible = false;
	private AbsListView.OnScrollListener userScrollListener;

	public TitleExpandListView(Context context) {
		super(context);
		init();
	}

	public TitleExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				configureHeaderView(firstVisibleItem);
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

	/**
	 * Pins the title of the group that holds the row at the given flat position. Nothing is
	 * pinned while a list header or a collapsed group is at the top.
	 */
	public void configureHeaderView(int position) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (!pinHeader || adapter == null || getWidth() == 0) {
			hideHeader();
			return;
		}
		long packed = getExpandableListPosition(position);
		int group = getPackedPositionGroup(packed);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0
				|| group >= adapter.getGroupCount() || !isGroupExpanded(group)) {
			hideHeader();
			return;
		}

		mHeaderView = adapter.getGroupView(group, true, mHeaderView, this);
		if (mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int width = getWidth();
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeaderView.getMeasuredHeight();

		// The next group's title pushes the pinned one up once it reaches it.
		int y = 0;
		if (group + 1 < adapter.getGroupCount()) {
			int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
			View next = getChildAt(nextFlat - getFirstVisiblePosition());
			if (next != null && next.getTop() < height) {
				y = next.getTop() - height;
			}
		}
		mHeaderView.layout(0, y, width, y + height);
		mHeaderVisible = true;
		invalidate();
	}

	private void hideHeader() {
		if (mHeaderVisible) {
			mHeaderVisible = false;
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderVisible || changed) {
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
