/*
 * Adapter that lists the destinations of a trip, one row per ChuChaiItemsObj, showing the
 * destination's ordinal label, its arrival time text and its name. Rows are recycled through a
 * ViewHolder stored in the view tag, and a null list yields no rows.
 */
package com.zallevan.officehelper.activity.examineapprove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.medol.ChuChaiItemsObj;

import java.util.List;

public class AllLocationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChuChaiItemsObj> listInfo;

	public AllLocationAdapter(Context context,
			List<ChuChaiItemsObj> list) {
		// The list is stored by reference, so changes the caller makes to it appear after the
		// adapter is notified.
		this.listInfo = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listInfo == null ? 0 : listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through this method; it always returns null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookups happen only for fresh rows; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.all_location_chu_chai_item, null);
			viewHolder.num_account = (TextView) convertView
					.findViewById(R.id.num_account);
			viewHolder.dao_time_value_tv = (TextView) convertView
					.findViewById(R.id.dao_time_value_tv);
			viewHolder.dao_location_value = (TextView) convertView
					.findViewById(R.id.dao_location_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChuChaiItemsObj my = listInfo.get(position);
		if (my != null) {			
			// The ordinal comes from the item's own number, not the row position, so a destination
			// numbered 3 reads "3rd destination" wherever it sits in the list.
			viewHolder.num_account.setText("第"+my.getNumber()+"目的地");
			
			// The arrival time is shown as the item already formats it; no formatting happens
			// here.
			viewHolder.dao_time_value_tv.setText(my.getShowReachTime());
									
			viewHolder.dao_location_value.setText(my.getName());
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView num_account;
		public TextView dao_time_value_tv;
		public TextView dao_location_value;
	}
}
