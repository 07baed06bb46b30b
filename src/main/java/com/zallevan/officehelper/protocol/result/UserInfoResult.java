/*
 * Response pairing a token string with a nested UserInfo profile. UserInfo is a static nested bean
 * of string contact fields, an int domainType and an IdocInfo param. Each accessor touches one
 * field and applies no checks, so any field may be null or empty as received.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 登录返回：token和用户信息
 */
public class UserInfoResult extends BaseResult {
	private String token;
	private UserInfo userInfo;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Static nested, so a UserInfo can be built on its own without an enclosing UserInfoResult.
	 */
	public static class UserInfo {
		private String id;
		private String name;
		private String domain;
		/**
		 * An int that defaults to 0 when unset, so an unset value never equals the guest value 3.
		 */
		private int domainType; // 3：guest用户
		private String dept;
		private String photoURL;
		/**
		 * mobilePhone and ipPhone are separate strings; neither is formatted or checked here.
		 */
		private String mobilePhone;
		private String ipPhone;
		private String email;
		private String job;
		/**
		 * Held by reference; this class does not build or copy it, so it stays null unless set.
		 */
		private IdocInfo param;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public int getDomainType() {
			return domainType;
		}

		public void setDomainType(int domainType) {
			this.domainType = domainType;
		}

		public String getDept() {
			return dept;
		}

		public void setDept(String dept) {
			this.dept = dept;
		}

		public String getPhotoURL() {
			return photoURL;
		}

		public void setPhotoURL(String photoURL) {
			this.photoURL = photoURL;
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public String getIpPhone() {
			return ipPhone;
		}

		public void setIpPhone(String ipPhone) {
			this.ipPhone = ipPhone;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public IdocInfo getParam() {
			return param;
		}

		public void setParam(IdocInfo param) {
			this.param = param;
		}
	}
}
