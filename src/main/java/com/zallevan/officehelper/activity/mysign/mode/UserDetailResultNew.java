/*
 * Response wrapper whose data list holds one UserDetailInfoNew per punch record of the selected
 * member.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 监管数个人详情返回
 */
public class UserDetailResultNew implements Serializable {
	private List<UserDetailInfoNew> data;

	public List<UserDetailInfoNew> getData() {
		return data;
	}

	public void setData(List<UserDetailInfoNew> data) {
		this.data = data;
	}
}
