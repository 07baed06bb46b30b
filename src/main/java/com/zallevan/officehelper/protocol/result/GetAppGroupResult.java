/*
 * Response listing app categories as data.resObjs, each an AppGroup. Data and the list are both
 * null when the JSON lacks them.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.customview.AppGroup;
import java.util.List;

/**
 * 圈子分组返回
 */
public class GetAppGroupResult extends BaseResult {
	private AppGroupData data;

	public AppGroupData getData() {
		return data;
	}

	public void setData(AppGroupData data) {
		this.data = data;
	}

	public static class AppGroupData {
		private List<AppGroup> resObjs;

		public List<AppGroup> getResObjs() {
			return resObjs;
		}

		public void setResObjs(List<AppGroup> resObjs) {
			this.resObjs = resObjs;
		}
	}
}
