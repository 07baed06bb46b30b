package com.zallevan.officehelper.activity.mysign.mode;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out children left to right, wrapping to a new row when the width is exceeded.
 */
public class ChaoSongViewGroup extends ViewGroup {

	private static final int VIEW_MARGIN = 5;
	private int lengthY;
	private int lastlengthY;

	public ChaoSongViewGroup(Context context) {
		super(context);
	}

	public ChaoSongViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChaoSongViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(11)
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childTotleWidth = 0;
		int heightMeasure = 0;
		int row = 1;
		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			// A spec of 0 means UNSPECIFIED, so each child reports its natural size, regardless of
			// LayoutParams or the parent's bounds.
			child.measure(0, 0);
			int childWidth = child.getMeasuredWidth();
			childTotleWidth = childTotleWidth + childWidth + VIEW_MARGIN;
			if (childTotleWidth > widthMeasure) {
				row++;
				childTotleWidth = childWidth + VIEW_MARGIN;
			}
			int childHight = child.getMeasuredHeight();
			// Row height comes from the current child only. For example, two rows of 40px children
			// give 2*(40+5)+5 = 95. With no children the height stays 0.
			heightMeasure = row * (childHight + VIEW_MARGIN) + VIEW_MARGIN;
		}
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				heightMeasure);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();

		int row = 0;
		int lengthX = 0;
		lengthY = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			lengthX = lengthX + childWidth + VIEW_MARGIN;
			// Bottom edge of the child in row n. With h=40, row 0 ends at 45, so the child
			// spans 5 to 45.
			lengthY = row * (childHeight + VIEW_MARGIN) + VIEW_MARGIN
					+ childHeight;
			if (lengthX > r - l) {
				// The wrapped child starts a new row at the left edge and occupies its first slot.
				lengthX = childWidth + VIEW_MARGIN;
				row++;
				lengthY = row * (childHeight + VIEW_MARGIN) + VIEW_MARGIN
						+ childHeight;
			}
			child.layout(lengthX - childWidth, lengthY - childHeight, lengthX,
					lengthY);

		}

	}
}
