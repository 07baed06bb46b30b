/*
 * Wraps the list of CCUser entries in result, each pairing a user id with a feedback status
 * string.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈意见后返回的抄送人反馈列表
 */
public class MsgDataObj implements Serializable {
	private List<CCUser> result;

	public List<CCUser> getResult() {
		return result;
	}

	public void setResult(List<CCUser> result) {
		this.result = result;
	}
}
