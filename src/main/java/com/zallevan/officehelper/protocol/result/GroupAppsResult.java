/*
 * Response that returns a list of apps found at data.resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.App;

import java.util.List;

public class GroupAppsResult extends BaseResult {
	private GroupAppData data;

	public GroupAppData getData() {
		return data;
	}

	public void setData(GroupAppData data) {
		this.data = data;
	}

	/**
	 * This is a static nested class, so it can be built on its own. Its list stays null when the
	 * response does not set it.
	 */
	public static class GroupAppData{
		private List<App> resObjs;

		public List<App> getResObjs() {
			return resObjs;
		}

		public void setResObjs(List<App> resObjs) {
			this.resObjs = resObjs;
		}
	}
}
