/*
 * Lays out children in rows from left to right and starts a new row when the next child would pass
 * the available width. onMeasure repeats this wrapping only to add up the total height, and
 * onLayout repeats it to place each child. The horizontal and vertical margins are static, so
 * every instance shares them, and each constructor sets them again to the same dip2px values.
 */
package com.zallevan.officehelper.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zallevan.officehelper.util.PlatformUtil;

public class MessageViewGroup extends ViewGroup {
	private static final String TAG = "MessageViewGroup";
	
	public MessageViewGroup(Context context) {
		super(context);
		VIEW_MARGIN_H = PlatformUtil.dip2px(20);
		VIEW_MARGIN_V = PlatformUtil.dip2px(5);
	}
	
	public MessageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		VIEW_MARGIN_H = PlatformUtil.dip2px(20);
		VIEW_MARGIN_V = PlatformUtil.dip2px(5);
	}
	
	public MessageViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		VIEW_MARGIN_H = PlatformUtil.dip2px(20);
		VIEW_MARGIN_V = PlatformUtil.dip2px(5);
	}
	
	/**
	 * Static and reassigned by each constructor, so a value is only present once some instance has
	 * been constructed.
	 */
	private static int VIEW_MARGIN_H;
	private static int VIEW_MARGIN_V;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "widthMeasureSpec = " + widthMeasureSpec
				+ " heightMeasureSpec" + heightMeasureSpec);

		int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(heightMeasureSpec);
		// 计算自定义的ViewGroup中所有子控件的大小
		int childTotleWidth = 0;
		int heightMeasure = 0;
		int row = 1;// 总行数至少为一行
		int rowHeight = 0;
		int rowsHeight = 0;

		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			// A spec of 0 is UNSPECIFIED with size 0, so each child measures at its own wanted
			// size, whatever the parent's limits.
			child.measure(0, 0);
			// Each child takes up its width plus the horizontal margin. With width 300, 100-wide
			// children and a margin of 20, the totals are 120, 240, then 360 > 300, so the third
			// child wraps and the total restarts at 120.
			childTotleWidth += (child.getMeasuredWidth() + VIEW_MARGIN_H);
			if (childTotleWidth > widthMeasure) {
				row++;
				childTotleWidth = (child.getMeasuredWidth() + VIEW_MARGIN_H);
				rowsHeight += rowHeight + VIEW_MARGIN_V;
				rowHeight = 0;
			}
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// Every row gets its tallest child's height plus margins. With height 40, V margin 10
			// and 2 rows, the result is (40+10)*2+10 = 110. With no children the height stays 0.
			heightMeasure = rowsHeight + rowHeight + VIEW_MARGIN_V * 2;
		}
		// getDefaultSize takes the spec size for AT_MOST and EXACTLY, and the suggested minimum
		// for UNSPECIFIED. Only the height comes from the rows.
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				heightMeasure);
	}

	/**
	 * After onLayout this holds the bottom edge of the last child placed.
	 */
	private int lengthY;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(TAG, "changed = " + changed + " left = " + left + " top = " + top
				+ " right = " + right + " botom = " + bottom);
		final int count = getChildCount();
		int row = 0;
		int lengthX = 0;
		lengthY = 0;
		// The first row starts one vertical margin down, which matches the extra margins counted
		// in onMeasure.
		int rowTop = VIEW_MARGIN_V;
		int rowHeight = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();

			// lengthX ends at the child's right edge, so the horizontal margin sits to the left of
			// each child.
			lengthX += (width + VIEW_MARGIN_H);
			// 下一行的话上边高度应该加一(一行的高度＋换行之间的margin)
			if (lengthX > right - left) {
				lengthX = (width + VIEW_MARGIN_H);
				row++;
				// The next row's top moves down by the tallest child of the finished row plus one
				// margin. With a margin of 5 and a 40-high row, the tops are 5 and then 50.
				rowTop += rowHeight + VIEW_MARGIN_V;
				rowHeight = 0;
			}
			rowHeight = Math.max(rowHeight, height);
			// Children in a row share a top edge, rowTop, so a shorter child keeps empty space
			// below it.
			lengthY = rowTop + height;
			child.layout(lengthX - width,
					lengthY - height,
					lengthX,
					lengthY);

		}

	}

	@SuppressWarnings("unused")
	private int lastlengthY;
}
