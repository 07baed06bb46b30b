/*
 * Switch status response: an int state flag and a target number. A missing state reads as 0, the
 * off value.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 呼叫转移、邮件提醒等开关状态返回
 */
public class CfwStatusResult extends BaseResult {
	private int state; // 1：开启
	private String number; // 转移号码

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
