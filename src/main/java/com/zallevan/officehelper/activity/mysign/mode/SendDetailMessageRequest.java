/*
 * Request bean that sends feedback text for one attendance record. id picks the record and result
 * holds the feedback to store.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;

/**
 * 对考勤记录反馈意见的请求
 */
public class SendDetailMessageRequest implements Serializable {
	private int id;
	private String result;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
