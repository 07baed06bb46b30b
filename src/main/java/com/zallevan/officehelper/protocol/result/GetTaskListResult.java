/*
 * Response that returns a list of tasks found at data.resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Task;

import java.util.List;

/**
 * 获取指定任务的任务列表返回
 */
public class GetTaskListResult extends BaseResult {
	private TaskListData data;

	public TaskListData getData() {
		return data;
	}

	public void setData(TaskListData data) {
		this.data = data;
	}

	/**
	 * This is an inner class, not a static one, tied to an enclosing GetTaskListResult. The list
	 * is null until it is set.
	 */
	public class TaskListData {
		private List<Task> resObjs = null;

		public List<Task> getResObjs() {
			return resObjs;
		}

		public void setResObjs(List<Task> resObjs) {
			this.resObjs = resObjs;
		}
	}
}
