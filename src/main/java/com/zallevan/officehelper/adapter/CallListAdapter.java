/*
 * Binds a list of CallRecord entries to rows showing caller name, number and a display date from
 * TimeUtil. Call type drives the styling: an outgoing call shows the icon, and a missed call turns
 * name and number red. A null entry in the list is drawn as an empty plain View.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.model.CallRecord;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

/**
 * 通话记录适配器
 * 
 */
public class CallListAdapter extends BaseAdapter {

	private List<CallRecord> mCallRecords;

	private Context mContext;
	private LayoutInflater inflater;

	public CallListAdapter(Context context, List<CallRecord> callRecords) {
		this.mContext = context;
		this.mCallRecords = callRecords;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int i = 0;
		if (mCallRecords != null) {
			i = mCallRecords.size();
		}
		return i;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// The getTag check matters because null records return a bare View with no holder. If the
		// list later hands that view back for reuse, a new row is inflated instead of casting a
		// null tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.call_list_row, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.icon_iv);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewHolder.numberView = (TextView) convertView
					.findViewById(R.id.number_tv);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CallRecord callRecord = mCallRecords.get(position);
		if (callRecord == null) {
			// A plain View replaces the row so nothing from a recycled row shows for a missing
			// record.
			convertView = new View(mContext);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the row keeps the same layout
			// whether or not the call was outgoing.
			if (callRecord.getType() == CallRecord.CALL_TYPE_OUT) {
				viewHolder.iconView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconView.setVisibility(View.INVISIBLE);
			}
			// Both colours are set in every case so a recycled missed-call row does not stay red.
			if (callRecord.getType() == CallRecord.CALL_TYPE_MISS) {
				viewHolder.nameView.setTextColor(mContext.getResources()
						.getColor(R.color.text_color_red));
				viewHolder.numberView.setTextColor(mContext.getResources()
						.getColor(R.color.text_color_red));
			} else {
				viewHolder.nameView.setTextColor(mContext.getResources()
						.getColor(R.color.text_color_black));
				viewHolder.numberView.setTextColor(mContext.getResources()
						.getColor(R.color.text_color_gary));
			}
			String name = callRecord.getCallerName();
			// A blank name falls back to the unknown-name string so the name line is never empty.
			if (StringUtil.isBlank(name)) {
				name = mContext.getString(R.string.unknow_name);
			}
			viewHolder.nameView.setText(name);
			viewHolder.numberView.setText(callRecord.getPhoneNum());
			viewHolder.timeView.setText(TimeUtil.getDisplayDate(callRecord.getTimeStamp()));

		}

		return convertView;
	}

	private class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView numberView;
		TextView timeView;
	}

	public interface OnViewClick {
		public void viewClick(int position);
	}
}
