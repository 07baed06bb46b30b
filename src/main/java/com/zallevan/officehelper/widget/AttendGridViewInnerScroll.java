package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Attendee grid that sits inside a ScrollView. The grid is at most two rows high, so while a
 * finger is on it the parent ScrollView is told not to intercept, and the grid scrolls its own
 * rows.
 */
public class AttendGridViewInnerScroll extends AttendGridView {

	private ScrollView parentScrollView;

	public AttendGridViewInnerScroll(Context context) {
		super(context);
	}

	public AttendGridViewInnerScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttendGridViewInnerScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setParentScrollAble(false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setParentScrollAble(true);
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setParentScrollAble(true);
		}
		return super.onTouchEvent(ev);
	}

	private void setParentScrollAble(boolean scrollAble) {
		if (parentScrollView != null) {
			parentScrollView.requestDisallowInterceptTouchEvent(!scrollAble);
		}
	}
}
