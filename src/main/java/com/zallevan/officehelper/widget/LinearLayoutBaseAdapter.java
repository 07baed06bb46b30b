package com.zallevan.officehelper.widget;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter for a MyLinearLayoutForListView: each map becomes one row of the given layout, the value
 * under from[i] being shown in the view with id to[i].
 */
public class LinearLayoutBaseAdapter extends SimpleAdapter {

	public LinearLayoutBaseAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
