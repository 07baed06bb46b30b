/*
 * Lists CalenderQuery entries in one of two row styles chosen by isDay. Day style shows a coloured
 * line background and a start/end time block, or a date label for all-day items. The other style
 * shows a coloured dot and a single time or an all-day label. getBelongs picks the colour: 1 gives
 * blue and 2 gives orange. For a null or empty list the adapter still reports one row, and
 * showNone decides whether it stays blank or shows the new_calendar_null message.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarItemAdapter extends BaseAdapter {
	List<CalenderQuery> list = new ArrayList<CalenderQuery>();
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Read on every getView call, so changing it affects only rows bound afterwards. setDay itself
	 * does not call notifyDataSetChanged.
	 */
	private boolean isDay;
	private Drawable drawable = null;
	/**
	 * When true, the placeholder row's text is hidden entirely. When false, the empty-list message
	 * is shown in it.
	 */
	private boolean isShowNone = true;

	public CalendarItemAdapter(Context context) {
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isDay() {
		return isDay;
	}

	public void setDay(boolean isDay) {
		this.isDay = isDay;
	}

	@Override
	public int getCount() {
		// Always at least 1: a null or empty list gives one placeholder row, drawn by the else
		// branch of getView. For example, 0 items give 1 row and 5 items give 5.
		return list != null && list.size() != 0 ? list.size() : 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}
	

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public List<CalenderQuery> getList() {
		return list;
	}

	/**
	 * Stores the caller's list itself without calling notifyDataSetChanged, so later edits to that
	 * list are what getView reads.
	 */
	public void setList(List<CalenderQuery> dayCalList) {
		this.list = dayCalList;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Each of the eight views is looked up once per inflated row and kept in the holder on
			// the tag.
			convertView = inflater.inflate(R.layout.activity_schedule_row, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.calendar_item_iv);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.calendar_item_tv);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.calendar_item_time_tv);
			viewHolder.timely = (LinearLayout) convertView
					.findViewById(R.id.calendar_item_day_ly);
			viewHolder.startTv = (TextView) convertView
					.findViewById(R.id.calendar_item_start_tv);
			viewHolder.endTv = (TextView) convertView
					.findViewById(R.id.calendar_item_end_tv);
			viewHolder.datetv = (TextView) convertView
					.findViewById(R.id.calendar_item_date_tv);
			viewHolder.bgView = (ImageView) convertView
					.findViewById(R.id.item_view);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The three views are made visible first because a recycled row may have been the
		// empty-list placeholder, which hid them.
		if (list != null && list.size() != 0) {
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.timeView.setVisibility(View.VISIBLE);
			CalenderQuery calenderQuery = list.get(position);
			// belongs selects the colour scheme (1 blue, 2 orange), and isAllDay equal to 1 marks
			// an all-day entry.
			int type = calenderQuery.getBelongs();
			int isAllDay = calenderQuery.getIsAllDay();
			viewHolder.nameView.setText(calenderQuery.getReTitle());
			// Day style swaps the dot icon and single time for the line background and the
			// start/end block.
			if (isDay()) {
				viewHolder.iconView.setVisibility(View.GONE);
				viewHolder.timeView.setVisibility(View.GONE);
				viewHolder.timely.setVisibility(View.VISIBLE);
				viewHolder.bgView.setVisibility(View.VISIBLE);
				if (type == 1) {
					viewHolder.bgView.setImageResource(R.drawable.bnt_blueline);
					viewHolder.nameView.setTextColor(mContext.getResources()
							.getColor(R.color.text_color_blue));
				} else if (type == 2) {
					viewHolder.bgView
							.setImageResource(R.drawable.bnt_orangeline);
					viewHolder.nameView.setTextColor(mContext.getResources()
							.getColor(R.color.calendar_textview_bg_o));
				}
				// All-day entries show the date label in place of the two times. Other entries
				// format both start and end with TimeUtil.
				if (isAllDay == 1) {
					viewHolder.datetv.setVisibility(View.VISIBLE);
					viewHolder.startTv.setVisibility(View.GONE);
					viewHolder.endTv.setVisibility(View.GONE);
				} else {
					viewHolder.datetv.setVisibility(View.GONE);
					viewHolder.startTv.setVisibility(View.VISIBLE);
					viewHolder.endTv.setVisibility(View.VISIBLE);
					viewHolder.startTv.setText(TimeUtil
							.getTimeStrByLong(calenderQuery.getStartTime()));
					viewHolder.endTv.setText(TimeUtil
							.getTimeStrByLong(calenderQuery.getEndTime()));
				}
			} else {

				viewHolder.iconView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timely.setVisibility(View.GONE);
				viewHolder.bgView.setVisibility(View.GONE);
				// The name colour is reset to black here because day style may have coloured this
				// recycled view blue or orange.
				viewHolder.nameView.setTextColor(mContext.getResources()
						.getColor(R.color.text_color_black));
				if (type == 1) {
					viewHolder.iconView.setImageResource(R.drawable.ico_bluedot);
				} else if (type == 2) {
					viewHolder.iconView
							.setImageResource(R.drawable.ico_orangedot);
				}
				// In this style a timed entry shows only its start time.
				if (isAllDay == 1) {
					viewHolder.timeView.setText(mContext.getString(R.string.all_day_calendar));
				} else {
					String time = TimeUtil.getTimeStrByLong(calenderQuery
							.getStartTime());
					viewHolder.timeView.setText(time);
				}
			}
		} else {
			// Placeholder row: each item-specific view is hidden, leaving at most the message
			// text.
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.timeView.setVisibility(View.GONE);
			viewHolder.timely.setVisibility(View.GONE);
			viewHolder.bgView.setVisibility(View.GONE);

			if (isShowNone) {
				viewHolder.nameView.setVisibility(View.GONE);
			} else {
				viewHolder.nameView.setVisibility(View.VISIBLE);
				viewHolder.nameView.setText(mContext
						.getString(R.string.new_calendar_null));
			}
		}
		return convertView;
	}

	/**
	 * Unlike setList and setDay, this redraws the list immediately.
	 */
	public void showNone(boolean b) {
		this.isShowNone = b;
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView timeView;
		LinearLayout timely;
		TextView startTv;
		TextView endTv;
		TextView datetv;
		ImageView bgView;
	}
}
