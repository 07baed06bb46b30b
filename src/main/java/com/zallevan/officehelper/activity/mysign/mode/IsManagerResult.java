/*
 * Response wrapper that keeps the manager flag as a string, so callers compare text instead of
 * parsing a number.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 是否为管理者返回，data为"0"或"1"
 */
public class IsManagerResult implements Serializable {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
