/*
 * Common reply fields, result and msg, shared through inheritance by MyDoInfoResult and
 * DetailResultExamine. result is text, and this class does not define which values mean success.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 审批接口通用返回
 */
public class MyResutlBase implements Serializable {
	private String result;
	private String msg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
