/*
 * Response to cancelling a task: the echoed CancelTask request object is found at data.resObj.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.protocol.send.CancelTask;

public class CancelTaskResult extends BaseResult {
	private ResObj data;
	public ResObj getData() {
		return data;
	}
	public void setData(ResObj data) {
		this.data = data;
	}
	/**
	 * This nested class is static, so it can be created on its own without an enclosing
	 * CancelTaskResult.
	 */
	public static class ResObj {
		private CancelTask resObj;

		public CancelTask getResObj() {
			return resObj;
		}

		public void setResObj(CancelTask resObj) {
			this.resObj = resObj;
		}
	}
}
