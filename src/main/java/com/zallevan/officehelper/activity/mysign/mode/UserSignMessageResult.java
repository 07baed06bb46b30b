/*
 * Response wrapper whose data list holds one UserSignInfoResult per team member for the requested
 * day.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 团队考勤列表返回
 */
public class UserSignMessageResult implements Serializable {
	private List<UserSignInfoResult> data;

	public List<UserSignInfoResult> getData() {
		return data;
	}

	public void setData(List<UserSignInfoResult> data) {
		this.data = data;
	}
}
