/*
 * A centred grey label showing the no_data string, styled from app resources and given list-row
 * layout params so it can sit inside a list view.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;

public class NoDataView extends TextView {
	public NoDataView(Context context) {
		super(context);
		setText(R.string.no_data);
		setTextColor(context.getResources().getColor(R.color.text_color_dark_gary));
		// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
		// twice.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_24));
		// 60 is raw pixels, not scaled by screen density.
		setMinimumHeight(60);
		setBackgroundColor(context.getResources().getColor(R.color.activity_text_backgroud_color));
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(param);
		setGravity(Gravity.CENTER);
	}
}
