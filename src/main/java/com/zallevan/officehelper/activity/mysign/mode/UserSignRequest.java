/*
 * Request bean for the team attendance list: the login token string plus the attendance day as the
 * long jobtime.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 团队考勤列表请求
 */
public class UserSignRequest implements Serializable {
	private String token;
	private long jobtime; // 考勤日期

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getJobtime() {
		return jobtime;
	}

	public void setJobtime(long jobtime) {
		this.jobtime = jobtime;
	}
}
