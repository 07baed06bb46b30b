/*
 * Backs a list of PoiInfo places with single-choice selection: each row shows the name and
 * address, and a check image is visible only when that entry's check flag is set. setSelect,
 * deselectAll and getSelectInfo all read or write the flag stored on the PoiInfo objects
 * themselves. The selection therefore lives in the list handed to setPoiInfoList, not in the
 * adapter. The methods that change the flags redraw through notifyDataSetChanged.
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
import com.zallevan.officehelper.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class MeesageLocationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list starts empty, so getCount returns 0 until a list is set.
	 */
	private List<PoiInfo> poiInfoList = new ArrayList<PoiInfo>();
	private LayoutInflater mInflater;

	public MeesageLocationAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<PoiInfo> getPoiInfoList() {
		return poiInfoList;
	}

	/**
	 * This stores the caller's list reference as it is and triggers no redraw here.
	 */
	public void setPoiInfoList(List<PoiInfo> poiInfoList) {
		this.poiInfoList = poiInfoList;
	}

	@Override
	public int getCount() {
		return poiInfoList.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		View convertView = view;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_location_row,
					null);

			viewHolder.nametv = (TextView) convertView
					.findViewById(R.id.location_row_name);
			viewHolder.addtv = (TextView) convertView
					.findViewById(R.id.location_row_add);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.location_row_image);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nametv.setText(poiInfoList.get(position).getName());
		viewHolder.addtv.setText(poiInfoList.get(position).getAddress());
		// Visibility is set in both branches because a recycled row keeps the previous row's
		// state.
		if(poiInfoList.get(position).isCheck()){
			viewHolder.iv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void deselectAll() {
		for (PoiInfo poi : poiInfoList) {
			poi.setCheck(false);
		}
		notifyDataSetChanged();
	}

	public void setSelect(int position) {
		for (int i = 0; i < poiInfoList.size(); i++) {
			// Only the given index gets true and every other entry gets false, so at most one
			// entry stays checked; a position outside the list leaves none checked.
			poiInfoList.get(i).setCheck(position == i);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the first checked entry, or null when nothing is checked, for example right after
	 * deselectAll.
	 */
	public PoiInfo getSelectInfo() {
		for (PoiInfo poi : poiInfoList) {
			if (poi.isCheck()) {
				return poi;
			}
		}
		return null;
	}

	private class ViewHolder {
		public TextView nametv;
		public TextView addtv;
		public ImageView iv;
	}

}
