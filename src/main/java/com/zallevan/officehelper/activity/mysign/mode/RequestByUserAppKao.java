/*
 * Request bean for one account's attendance summary over the range given by starttime and endtime
 * as long values. The bean does no checking, so an endtime earlier than starttime passes through
 * unchanged.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 按用户查询考勤汇总请求
 */
public class RequestByUserAppKao implements Serializable {
	private String account;
	private long starttime;
	private long endtime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
}
