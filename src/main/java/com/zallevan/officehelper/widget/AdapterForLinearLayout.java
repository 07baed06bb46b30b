package com.zallevan.officehelper.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.activity.workspace.WorkSpaceDeviceActivity;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the workstation device rows. The value under from[i] goes into the view with id
 * to[i]: a CompoundButton is checked when the value is 1, an ImageView shows the drawable whose
 * name is the value (such as "pc_on"), and a TextView shows the value as text. Turning a row's
 * switch by hand sends the WORKSPACE_CHANGE_BROADCAST with the row's "deviceId" as "position"
 * and the new state as "flag"; the screen then asks the server to switch that device.
 */
public class AdapterForLinearLayout extends BaseAdapter {

	private Context mContext;
	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;

	public AdapterForLinearLayout(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		this.mContext = context;
		this.mData = data;
		this.mResource = resource;
		this.mFrom = from;
		this.mTo = to;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mResource, parent, false);
		}
		final Map<String, ?> row = mData.get(position);
		for (int i = 0; i < mFrom.length && i < mTo.length; i++) {
			View v = view.findViewById(mTo[i]);
			if (v == null) {
				continue;
			}
			Object value = row.get(mFrom[i]);
			String text = value == null ? "" : value.toString();
			if (v instanceof CompoundButton) {
				bindSwitch((CompoundButton) v, text, row);
			} else if (v instanceof TextView) {
				((TextView) v).setText(text);
			} else if (v instanceof ImageView) {
				bindImage((ImageView) v, value);
			}
		}
		return view;
	}

	private void bindSwitch(CompoundButton button, String value, final Map<String, ?> row) {
		// Not focusable, so a tap elsewhere on the row still reaches the list's item listener.
		button.setFocusable(false);
		// The listener is taken off while the state is set, so redrawing never reports a change.
		button.setOnCheckedChangeListener(null);
		button.setChecked("1".equals(value));
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Intent intent = new Intent(WorkSpaceDeviceActivity.WORKSPACE_CHANGE_BROADCAST);
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("flag", isChecked);
				intent.putExtra("position", String.valueOf(row.get("deviceId")));
				mContext.sendBroadcast(intent);
			}
		});
	}

	private void bindImage(ImageView imageView, Object value) {
		if (value instanceof Integer) {
			imageView.setImageResource((Integer) value);
		} else if (value != null) {
			int resId = mContext.getResources().getIdentifier(value.toString(), "drawable",
					mContext.getPackageName());
			if (resId != 0) {
				imageView.setImageResource(resId);
			}
		}
	}
}
