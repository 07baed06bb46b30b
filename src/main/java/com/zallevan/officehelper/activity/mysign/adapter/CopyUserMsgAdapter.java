/*
 * Lists the people copied on an attendance record together with their feedback state. Each row's
 * name value is passed through the contacts lookup, and the raw value is shown when the lookup
 * returns nothing.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.mode.CCUser;
import com.zallevan.officehelper.contact.ContactDataUpdate;

import java.util.List;

/**
 * 考勤记录的抄送人及其反馈状态（0未反馈，1已反馈）
 */
public class CopyUserMsgAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null, which gives an empty list.
	 */
	private List<CCUser> mUsers;

	public CopyUserMsgAdapter(Context context, List<CCUser> users) {
		mContext = context;
		mUsers = users;
	}

	@Override
	public int getCount() {
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.copy_user_msg_item, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.copy_user_name_tv);
		TextView statusTv = (TextView) convertView.findViewById(R.id.copy_user_status_tv);
		CCUser user = mUsers.get(position);
		// getName is passed as ids to the contact lookup, and an empty result falls back to the
		// raw value.
		String name = ContactDataUpdate.getInstance().getNamesByIds(user.getName());
		nameTv.setText(TextUtils.isEmpty(name) ? user.getName() : name);
		// Only "1" counts as fed back; null or any other value counts as not yet.
		statusTv.setText("1".equals(user.getStatus()) ? "已反馈" : "未反馈");
		return convertView;
	}
}
