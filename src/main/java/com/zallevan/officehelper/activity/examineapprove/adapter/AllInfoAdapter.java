/*
 * Adapter that renders approval records as rows showing a title, a formatted creation time and a
 * coloured status word. Rows are recycled through a ViewHolder kept in the view tag. The title
 * gets the creator's name in brackets when the record type is 0, and the status code picks both
 * the label and its colour.
 */
package com.zallevan.officehelper.activity.examineapprove.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoObject;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class AllInfoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyDoObject> listInfo;

	public AllInfoAdapter(Context context,List<MyDoObject> list) {
		listInfo = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		// A new row is inflated only when there is no recycled view; otherwise the holder is read
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.examine_list_row, null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title_tv);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.receiver_tv);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.count_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyDoObject my = listInfo.get(position);
		if (my != null) {
			// Type 0 records show as "[creator]name", for example creator Li and name Leave give
			// "[Li]Leave"; other types show the name alone.
			if(my.getType() == 0){
				viewHolder.titleView.setText("["+my.getCreatorName()+"]" + my.getName());
			}else{
				viewHolder.titleView.setText(my.getName());
			}	
			viewHolder.titleView.setTextColor(Color.BLACK);
			
			// TimeUtil.getSimpleExamineStr turns the record's creation time into the displayed
			// text.
			viewHolder.timeView.setText(TimeUtil
					.getSimpleExamineStr(my.getCreateTime()));
			
			viewHolder.timeView.setTextColor(Color.BLACK);
			
			
			// Status 0 is pending (gray), 1 approved (blue), 2 rejected (red) and 3 transferred
			// (gray). Any other code leaves the count view's text and colour unchanged, so a
			// recycled row keeps what it showed before.
			if (my.getStatus() == 0) {
				viewHolder.countView.setTextColor(Color.GRAY);
				viewHolder.countView.setText("待审批");
			} else if (my.getStatus() == 1) {
				viewHolder.countView.setTextColor(Color.BLUE);
				viewHolder.countView.setText("同意");
			} else if (my.getStatus() == 2) {
				viewHolder.countView.setTextColor(Color.RED);
				viewHolder.countView.setText("驳回");
			}else if (my.getStatus() == 3) {
				viewHolder.countView.setTextColor(Color.GRAY);
				viewHolder.countView.setText("授权转让");
			}
			
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView countView;
	}

}
