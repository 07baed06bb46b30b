/*
 * Binds tasks to list rows showing the name, the start-to-end date range, the status text and one
 * related party. The task type given to the constructor decides which party appears:
 * GetTaskList.MINE_TASK lists the receivers, and any other type lists the creator. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.protocol.send.GetTaskList;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

/**
 * 任务列表：任务名、起止日期、状态；我发起的(3)显示接收人，我接收的(1)显示创建人
 */
public class TaskListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Task> mTasks;
	private int mTaskType;

	public TaskListAdapter(Context context, List<Task> tasks, int taskType) {
		mContext = context;
		mTasks = tasks;
		mTaskType = taskType;
	}

	public int getCount() {
		return mTasks == null ? 0 : mTasks.size();
	}

	public Object getItem(int position) {
		return mTasks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.task_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.task_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.task_time_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.task_status_tv);
			holder.userTv = (TextView) convertView.findViewById(R.id.task_user_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Task task = mTasks.get(position);
		holder.nameTv.setText(task.gettN());
		// The range reads as start date, the date_to string, then end date, joined by single
		// spaces.
		holder.timeTv.setText(TimeUtil.getDateStr(task.gettSd()) + " " + mContext.getString(R.string.date_to)
				+ " " + TimeUtil.getDateStr(task.gettEd()));
		holder.statusTv.setText(task.getStatusStr());
		// The chosen id string goes to the contact lookup. The label prefix below uses the same
		// type test, so the label always matches the ids that were looked up.
		String ids = mTaskType == GetTaskList.MINE_TASK ? task.gettRcps() : task.gettC();
		CharSequence names = ContactDataUpdate.getInstance().getNamesByIds(ids);
		// A null lookup result leaves only the label, instead of printing "null".
		holder.userTv.setText((mTaskType == GetTaskList.MINE_TASK ? "接收人：" : "创建人：") + (names == null ? "" : names));
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		TextView timeTv;
		TextView statusTv;
		TextView userTv;
	}
}
