/*
 * Response wrapper whose data field carries the list of frequently used approvers. The list stays
 * null until it is set.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 我的审批-批复意见(常用审批人)返回
 */
public class CommenSelectObject implements Serializable {
	private List<SignCommenObject> data;

	public List<SignCommenObject> getData() {
		return data;
	}

	public void setData(List<SignCommenObject> data) {
		this.data = data;
	}
}
