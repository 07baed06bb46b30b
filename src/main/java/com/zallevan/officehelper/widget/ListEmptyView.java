package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zallevan.officehelper.R;

/**
 * Empty view for a list: a centred "no data" text, shown by the list in place of its rows while
 * the adapter is empty.
 */
public class ListEmptyView extends TextView {

	public ListEmptyView(Context context) {
		super(context);
		setText(R.string.no_data);
		setTextColor(context.getResources().getColor(R.color.text_color_dark_gary));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_24));
		setGravity(Gravity.CENTER);
	}
}
