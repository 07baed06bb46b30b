/*
 * Response for one app's details, nested as data.resObj. Either level is null when the JSON lacks
 * it.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.App;

/**
 * 圈子详情返回
 */
public class AppInfoResult extends BaseResult {
	private AppInfoData data;

	public AppInfoData getData() {
		return data;
	}

	public void setData(AppInfoData data) {
		this.data = data;
	}

	public static class AppInfoData {
		private App resObj;

		public App getResObj() {
			return resObj;
		}

		public void setResObj(App resObj) {
			this.resObj = resObj;
		}
	}
}
