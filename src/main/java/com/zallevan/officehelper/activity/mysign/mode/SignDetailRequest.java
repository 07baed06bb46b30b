/*
 * Carries the query fields for a sign detail request: an account, a start and end time, a flag
 * string and a device type. starttime and endtime are boxed Longs, so they stay null until set.
 */
package com.zallevan.officehelper.activity.mysign.mode;

public class SignDetailRequest {
	private String account;

	private Long starttime;
	private Long endtime;
	/**
	 * deviceType starts at 2 unless a caller sets it.
	 */
	private int deviceType = 2;
	private String flag;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public Long getStarttime() {
		return starttime;
	}

	public void setStarttime(Long starttime) {
		this.starttime = starttime;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Long getEndtime() {
		return endtime;
	}

	public void setEndtime(Long endtime) {
		this.endtime = endtime;
	}
}
