/*
 * Response with a two-level nested payload: data is an AppInfoResult whose resObj is an
 * AppInfoData holding the app name, brief and logo strings.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 验证线上业务子系统的包名和key的返回，data.resObj为子系统信息
 */
public class VerifyAppInfoResult extends BaseResult {
	private AppInfoResult data;

	public AppInfoResult getData() {
		return data;
	}

	public void setData(AppInfoResult data) {
		this.data = data;
	}

	/**
	 * Static nested; reading the name takes data.getResObj().getAppName(), and either level can be
	 * null when unset.
	 */
	public static class AppInfoResult {
		private AppInfoData resObj;

		public AppInfoData getResObj() {
			return resObj;
		}

		public void setResObj(AppInfoData resObj) {
			this.resObj = resObj;
		}

		/**
		 * Static nested inside AppInfoResult, so code outside refers to it as
		 * AppInfoResult.AppInfoData.
		 */
		public static class AppInfoData {
			private String appName;
			private String appBrief;
			private String appLogo;

			public String getAppName() {
				return appName;
			}

			public void setAppName(String appName) {
				this.appName = appName;
			}

			public String getAppBrief() {
				return appBrief;
			}

			public void setAppBrief(String appBrief) {
				this.appBrief = appBrief;
			}

			public String getAppLogo() {
				return appLogo;
			}

			public void setAppLogo(String appLogo) {
				this.appLogo = appLogo;
			}
		}
	}
}
