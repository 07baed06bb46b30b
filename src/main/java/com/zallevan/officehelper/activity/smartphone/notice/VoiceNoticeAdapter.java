/*
 * Reuses the multi-caller list for notices with no remove control on any row. While the call has
 * not finished, one fewer row is reported than the parent holds.
 */
package com.zallevan.officehelper.activity.smartphone.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zallevan.officehelper.activity.smartphone.phone.MultiCallerAdapter;
import com.zallevan.officehelper.model.CaasCallerStatus;

import java.util.List;

public class VoiceNoticeAdapter extends MultiCallerAdapter {

	public VoiceNoticeAdapter(Context context, List<CaasCallerStatus> list, boolean isCallPrivateMode) {
		super(context, list, null, null, isCallPrivateMode);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Example: if the parent reports 5 and isCallFinish is false, 4 rows are shown.
		if (!isCallFinish) {
			count--;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Assumes the parent stored a ViewHolder as the row's tag.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.removeIv.setVisibility(View.INVISIBLE);
		return view;
	}
}
