package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout that shows every row of its adapter, for short lists inside a list row
 * or a ScrollView. A tap on any row goes to the one click listener.
 */
public class MyLinearLayoutForListView extends LinearLayout {

	private LinearLayoutBaseAdapter adapter;
	private View.OnClickListener onClickListener;

	public MyLinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}

	public void setOnclickLinstener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(onClickListener);
		}
	}

	private void bindLinearLayout() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, this);
			if (onClickListener != null) {
				row.setOnClickListener(onClickListener);
			}
			addView(row);
		}
	}
}
