/*
 * Serializable bean pairing a copied user with a feedback flag. Status is kept as a string, so
 * callers compare it with "0" or "1" rather than with numbers.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 考勤抄送人及其反馈状态
 */
public class CCUser implements Serializable {
	private String name; // 用户id
	private String status; // 0：未反馈 1：已反馈

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
