/*
 * Adapter that shows each Contacts entry from the approver list as one row with its step label,
 * "the Nth approver", and its name. It holds the caller's list by reference, so edits to that list
 * appear after notifyDataSetChanged or a new setAdapter call.
 */
package com.zallevan.officehelper.activity.examineapprove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.model.Contacts;

import java.util.List;

public class AddListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Contacts> listInfo;

	public AddListViewAdapter (Context context,List<Contacts> list){
		listInfo = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		// A null list gives an empty view instead of an exception.
		return listInfo == null ? 0 : listInfo.size();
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
		ViewHolder viewHolder;
		// The row layout is inflated only when no recycled view is supplied; the ViewHolder saved
		// in the tag avoids repeated findViewById calls.
		if(convertView ==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.add_examine_user, null);
			viewHolder.addCount = (TextView) convertView.findViewById(R.id.day_count);
			viewHolder.addUserName = (TextView) convertView.findViewById(R.id.day_count_value);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Contacts my = listInfo.get(position);
		if(my != null){
			// The step number comes from the row position: position 0 shows as the 1st approver.
			viewHolder.addCount.setText("第"+ (position+1)  +"审批人");
			
			viewHolder.addUserName.setText(my.getName());
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView addCount;
		public TextView addUserName;
	}

}
