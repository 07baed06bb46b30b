/*
 * Response that lists apps in two groups. The lists are found at data.resObj.basic and
 * data.resObj.integrate, and each nesting level is a plain holder with a getter and setter for the
 * level below it.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.App;

import java.util.List;

public class GetAppsResult extends BaseResult {
	private GetAppData data;

	public GetAppData getData() {
		return data;
	}

	public void setData(GetAppData data) {
		this.data = data;
	}

	/**
	 * This is a static nested class, so it can be built on its own.
	 */
	public static class GetAppData{
		private GetAppDataObj resObj;

		public GetAppDataObj getResObj() {
			return resObj;
		}

		public void setResObj(GetAppDataObj resObj) {
			this.resObj = resObj;
		}
		
		/**
		 * Both lists hold App objects. Either list stays null when the response does not set it,
		 * since neither list is given an initial value.
		 */
		public static class GetAppDataObj{
			private List<App> basic;
			private List<App> integrate;

			/**
			 * @return the basic
			 */
			public List<App> getBasic() {
				return basic;
			}

			/**
			 * @param basic the basic to set
			 */
			public void setBasic(List<App> basic) {
				this.basic = basic;
			}

			/**
			 * @return the integrate
			 */
			public List<App> getIntegrate() {
				return integrate;
			}

			/**
			 * @param integrate the integrate to set
			 */
			public void setIntegrate(List<App> integrate) {
				this.integrate = integrate;
			}
		}
	}
}
