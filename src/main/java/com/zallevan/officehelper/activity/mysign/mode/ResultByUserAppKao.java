/*
 * Response wrapper carrying a list of ByUserAppKao summary rows in data. The list stays null until
 * it is set.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 监管数审批汇总列表返回
 */
public class ResultByUserAppKao implements Serializable {
	private List<ByUserAppKao> data;

	public List<ByUserAppKao> getData() {
		return data;
	}

	public void setData(List<ByUserAppKao> data) {
		this.data = data;
	}
}
