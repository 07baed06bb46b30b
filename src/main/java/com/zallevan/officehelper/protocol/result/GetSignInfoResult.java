/*
 * Response that returns the sign-in information for a task as a single TaskSignInfo found at
 * data.resObj.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.TaskSignInfo;

/**
 * 获取指定任务的签到信息返回
 */
public class GetSignInfoResult extends BaseResult {
	private TaskListData data;

	public TaskListData getData() {
		return data;
	}

	public void setData(TaskListData data) {
		this.data = data;
	}

	/**
	 * This is an inner class, not a static one. Its setter takes a parameter named resObjs but
	 * stores a single object.
	 */
	public class TaskListData {
		private TaskSignInfo resObj = null;

		public TaskSignInfo getResObj() {
			return resObj;
		}

		public void setResObj(TaskSignInfo resObjs) {
			this.resObj = resObjs;
		}
	}
}
