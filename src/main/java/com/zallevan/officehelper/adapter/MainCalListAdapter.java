/*
 * Feeds a list view with calendar rows, each showing a start time (or an all-day label) and a
 * title taken from a CalenderQuery entry. When the list is null or empty, a single placeholder row
 * says there is nothing for today. getCount and getView use the same emptiness test, so the
 * one-row count and the placeholder text always stay in step. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class MainCalListAdapter extends BaseAdapter {

	private List<CalenderQuery> cals;
	private Context context;

	public MainCalListAdapter(Context context, List<CalenderQuery> cals) {
		this.cals = cals;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row so the placeholder can be drawn; for example,
		// 0 entries give 1 row and 3 entries give 3 rows.
		return (cals == null || cals.size() == 0) ? 1 : cals.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.calendar_main_row, null);

			viewHolder = new ViewHolder();
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.cal_time);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.cal_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This repeats the emptiness test from getCount; the placeholder row arrives with position
		// 0 but there is no element to read, so this branch must not index the list.
		if (cals != null && cals.size() != 0) {
			String startTime = TimeUtil.getTimeStrByLong(cals.get(position)
					.getStartTime());

			// An isAllDay value of 0 means a timed entry showing its formatted start time; any
			// other value shows the all-day string instead.
			if (cals.get(position).getIsAllDay() == 0) {
				viewHolder.timeTextView.setText(startTime);
			} else {
				viewHolder.timeTextView.setText(context
						.getString(R.string.all_day_calendar));
			}
			viewHolder.titleTextView.setText(cals.get(position).getReTitle());
		} else {
			// The time text is cleared because a recycled row may still hold text from an earlier
			// entry.
			viewHolder.timeTextView.setText("");
			viewHolder.titleTextView.setText(context
					.getString(R.string.today_no_calenar));
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView timeTextView;
		public TextView titleTextView;
	}

}
