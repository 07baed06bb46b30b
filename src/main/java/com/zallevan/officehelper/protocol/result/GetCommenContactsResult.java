/*
 * data is a single raw string; splitting it into ids is left to the caller.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 常用联系人返回，data为以逗号分隔的联系人id
 */
public class GetCommenContactsResult extends BaseResult {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
