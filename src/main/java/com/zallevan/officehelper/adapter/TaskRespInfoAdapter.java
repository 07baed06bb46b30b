/*
 * Binds task receipt replies to rows showing who replied, whether they accepted, and their remark.
 * Rows are recycled through a ViewHolder in the view tag, and the replier id is resolved to a
 * contact name. Status text and the empty-remark text come from the meeting receipt string
 * resources.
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
import com.zallevan.officehelper.model.TaskRespInfo;

import java.util.List;

/**
 * 任务回执列表：回执人、回执结果（0接受，1拒绝）和说明
 */
public class TaskRespInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<TaskRespInfo> mInfos;

	public TaskRespInfoAdapter(Context context, List<TaskRespInfo> infos) {
		mContext = context;
		mInfos = infos;
	}

	public int getCount() {
		return mInfos == null ? 0 : mInfos.size();
	}

	public Object getItem(int position) {
		return mInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.task_resp_info_item, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.resp_name_tv);
			holder.statTv = (TextView) convertView.findViewById(R.id.resp_stat_tv);
			holder.remTv = (TextView) convertView.findViewById(R.id.resp_rem_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskRespInfo info = mInfos.get(position);
		CharSequence name = ContactDataUpdate.getInstance().getNamesByIds(info.getUserId());
		// An empty lookup falls back to the raw user id.
		holder.nameTv.setText(TextUtils.isEmpty(name) ? info.getUserId() : name);
		// Only a status of exactly 0 shows the agree string; every other value, including unknown
		// ones, shows decline.
		holder.statTv.setText(info.getStat() == 0 ? R.string.meeting_receipt_string_agree
				: R.string.meeting_receipt_string_decline);
		// A null or empty remark shows the placeholder resource, so a recycled row never keeps the
		// previous reply's remark.
		if (TextUtils.isEmpty(info.getRem())) {
			holder.remTv.setText(R.string.meeting_receipt_detail_remark_string);
		} else {
			holder.remTv.setText(info.getRem());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		TextView statTv;
		TextView remTv;
	}
}
