/*
 * Carries the response to adding a task: the task comes back at data.resObj, as a Task object
 * alongside whatever BaseResult holds.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Task;

public class AddTaskResult extends BaseResult{

	private AddTaskResultData data;

	public AddTaskResultData getData() {
		return data;
	}

	public void setData(AddTaskResultData data) {
		this.data = data;
	}

	/**
	 * This is an inner class, not a static one, so each instance is tied to an enclosing
	 * AddTaskResult.
	 */
	public class AddTaskResultData {
		private Task resObj = null;

		public Task getResObj() {
			return resObj;
		}

		public void setResObj(Task resObj) {
			this.resObj = resObj;
		}
	}
}
