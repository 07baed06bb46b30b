/*
 * Response that wraps one AuthorUserInfo as data.resObj. Data and resObj are both null when the
 * JSON lacks them.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 获取登录用户信息返回
 */
public class AuthorUserInfoResult extends BaseResult {
	private AuthorUserInfoData data;

	public AuthorUserInfoData getData() {
		return data;
	}

	public void setData(AuthorUserInfoData data) {
		this.data = data;
	}

	public static class AuthorUserInfoData {
		private AuthorUserInfo resObj;

		public AuthorUserInfo getResObj() {
			return resObj;
		}

		public void setResObj(AuthorUserInfo resObj) {
			this.resObj = resObj;
		}
	}
}
