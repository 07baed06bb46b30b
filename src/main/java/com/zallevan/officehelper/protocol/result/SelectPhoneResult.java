/*
 * Response whose data is a plain String rather than an object, and is null until set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 个人工作空间选择手机返回，data为手机号
 */
public class SelectPhoneResult extends BaseResult {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
