/*
 * Binds sign-in records to list rows that show the signer, time, place, content and audit state.
 * getView reuses rows through a ViewHolder stored as the row's tag and resolves the signer id to a
 * contact name. It formats the time with TimeUtil and maps the audit state onto a string array
 * resource.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.TaskSignInfo;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

/**
 * 任务签到记录列表：签到人、时间、地点、内容和审核状态
 */
public class TaskCheckinInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<TaskSignInfo> mRecords;

	public TaskCheckinInfoAdapter(Context context, List<TaskSignInfo> records) {
		mContext = context;
		mRecords = records;
	}

	public int getCount() {
		return mRecords == null ? 0 : mRecords.size();
	}

	public Object getItem(int position) {
		return mRecords.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.task_checkin_info_item, parent, false);
			holder = new ViewHolder();
			holder.userTv = (TextView) convertView.findViewById(R.id.checkin_user_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.checkin_time_tv);
			holder.addrTv = (TextView) convertView.findViewById(R.id.checkin_addr_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.checkin_content_tv);
			holder.auditTv = (TextView) convertView.findViewById(R.id.checkin_audit_tv);
			// The holder is saved as the tag so a recycled row skips the five findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskSignInfo info = mRecords.get(position);
		CharSequence name = ContactDataUpdate.getInstance().getNamesByIds(info.getsUser());
		// When the contact lookup returns nothing, the raw user id is shown, so the name is never
		// left blank.
		holder.userTv.setText(TextUtils.isEmpty(name) ? info.getsUser() : name);
		holder.timeTv.setText(TimeUtil.getDisplayDateWithTime(info.getsTm()));
		holder.addrTv.setText(info.getsDes());
		holder.contentTv.setText(info.getsCt());
		String[] auditStatus = mContext.getResources().getStringArray(R.array.task_sign_audit_status);
		// The array is indexed by audit state plus one, so a state of -1 picks entry 0 and a state
		// of 1 picks entry 2. Any index outside the array shows empty text.
		int index = info.getAudStat() + 1;
		holder.auditTv.setText(index >= 0 && index < auditStatus.length ? auditStatus[index] : "");
		return convertView;
	}

	private class ViewHolder {
		TextView userTv;
		TextView timeTv;
		TextView addrTv;
		TextView contentTv;
		TextView auditTv;
	}
}
