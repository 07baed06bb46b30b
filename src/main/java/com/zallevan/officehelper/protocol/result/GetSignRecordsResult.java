/*
 * Response that returns a task's sign-in records as a list of TaskSignInfo found at data.resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.TaskSignInfo;

import java.util.List;

/**
 * 获取指定任务的签到信息返回
 */
public class GetSignRecordsResult extends BaseResult {
	private TaskListData data;

	public TaskListData getData() {
		return data;
	}

	public void setData(TaskListData data) {
		this.data = data;
	}

	/**
	 * This is an inner class, not a static one, so each instance belongs to an enclosing
	 * GetSignRecordsResult. The list starts as null.
	 */
	public class TaskListData {
		private List<TaskSignInfo> resObjs = null;

		public List<TaskSignInfo> getResObjs() {
			return resObjs;
		}

		public void setResObjs(List<TaskSignInfo> resObjs) {
			this.resObjs = resObjs;
		}
	}
}
