/*
 * A vertical index bar that maps the finger's y position to an index in the title list and reports
 * start, move and end through OnScrolling. init rebuilds the labels, one equally weighted TextView
 * per single-character sort key. The bar consumes every touch event itself.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.model.PersonalContactData;

import java.util.List;

public class ContactScrollBar extends LinearLayout {
	
	private Context mContext;
	private List<PersonalContactData> mTitleList;
	private OnScrolling mOnScrolling;
	public ContactScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public ContactScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public ContactScrollBar(Context context) {
		super(context);
		mContext = context;
	}
	
	public void init(List<PersonalContactData> titleList, OnScrolling onScrolling) {
		this.mOnScrolling = onScrolling;
		this.mTitleList = titleList;
		if(titleList != null) {
			removeAllViews();
			for (int i = 0; i < titleList.size(); i++) {
				String key = titleList.get(i).getSort_key();
				// Only single-character keys get a label, and each label's tag holds its index in
				// titleList.
				if(key.length() == 1) {
					TextView textView = new TextView(mContext);
					textView.setText(key);
					textView.setTag(i);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					textView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 0, 1.0f);
					addView(textView, params);
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float touchY = event.getY();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollStart(touchY);
			break;
		case MotionEvent.ACTION_UP:
			scrollEnd(touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves below the bar are clamped to its bottom edge, which getIndexByY maps to the
			// last index.
			if(touchY > getHeight()) {
				touchY = getHeight();
			}
			scrollTo(touchY);
			break;
		}
		return true;
	}
	
	protected void scrollEnd(float touchY) {
		if(mOnScrolling != null) {
			mOnScrolling.onEnd();
		}
		
	}
	protected void scrollTo(float touchY) {
		if(mOnScrolling != null) {
			int pos = getIndexByY(touchY);
			mOnScrolling.onScrolling(pos);
		}
		
	}
	
	protected void scrollStart(float touchY) {
		if(mOnScrolling != null) {
			int pos = getIndexByY(touchY);
			mOnScrolling.onStart(pos);
		}
	}
	
	/**
	 * 根据手指点击的y轴坐标计算当前所在字母的索引
	 */
	private int getIndexByY(float touchY) {
		// With no list or an empty list, listeners receive -1 as the position.
		if(mTitleList == null || mTitleList.size() == 0) {
			return -1;
		}
		// A y equal to the height would compute size, one past the end, so it maps to the last
		// index instead.
		if(touchY == getHeight()) {
			return mTitleList.size() - 1;
		}
		// The index is the proportional slot over all list entries, labelled or not. With 26
		// entries and a height of 520, y = 130 gives 26 * 130 / 520 = 6.
		return (int) (mTitleList.size() * touchY / getHeight());
	}

	public interface OnScrolling {
		/**
		 * 滑动开始
		 */
		void onStart(int pos);
		/**
		 * 正在滑动
		 */
		void onScrolling(int pos);
		/**
		 * 滑动结束
		 */
		void onEnd();
	}

}
