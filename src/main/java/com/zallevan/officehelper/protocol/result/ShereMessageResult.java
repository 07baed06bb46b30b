/*
 * Response wrapping a ShereMessageData whose only field, resObj, is a String.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 通知转发结果返回，data.resObj为转发内容
 */
public class ShereMessageResult extends BaseResult {
	private ShereMessageData data;

	public ShereMessageData getData() {
		return data;
	}

	public void setData(ShereMessageData data) {
		this.data = data;
	}

	/**
	 * Static nested, so it needs no outer instance; resObj stays null until set.
	 */
	public static class ShereMessageData {
		private String resObj;

		public String getResObj() {
			return resObj;
		}

		public void setResObj(String resObj) {
			this.resObj = resObj;
		}
	}
}
