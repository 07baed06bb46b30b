/*
 * Lists address entries with name and address, showing the icon only for entries flagged as
 * iBeacon addresses and the marker only on the row at selectPosition.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.mode.PoiAddressInfo;

import java.util.List;

public class SelectAddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PoiAddressInfo> listData;
	private Context context;
	/**
	 * Defaults to 0, so the first row is marked until updateCheck is called.
	 */
	private int selectPosition;

	public SelectAddressAdapter(Context con, List<PoiAddressInfo> list) {
		listData = list;
		context = con;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (listData != null) {
			count = listData.size();
		}
		return count;
	}

	/**
	 * Only stores the position; the caller must call notifyDataSetChanged for the marker to move.
	 */
	public void updateCheck(int postion) {
		selectPosition = postion;

	}

	public int getSelectPosition() {
		return selectPosition;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout parameters on the row's root element are
			// not applied.
			convertView = inflater.inflate(R.layout.location_item, null);
			holder.address = (TextView) convertView
					.findViewById(R.id.address_11);
			holder.name = (TextView) convertView.findViewById(R.id.name_11);
			holder.re = (ImageView) convertView.findViewById(R.id.re_bt);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.contants_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiAddressInfo info = listData.get(position);
		// A null entry leaves the recycled row's views as they were.
		if (info != null) {
			holder.icon
					.setVisibility(info.isIbeaconAddress() ? View.VISIBLE
							: View.GONE);
			holder.address.setText(info.getAddress());
			holder.name.setText(info.getName());
			// Rows are recycled, so the marker must be hidden explicitly on every row that is not
			// selected.
			if (selectPosition == position) {
				holder.re.setVisibility(View.VISIBLE);
			} else {
				holder.re.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private class ViewHolder {

		ImageView re;

		TextView name;

		TextView address;

		ImageView icon;
	}

}
