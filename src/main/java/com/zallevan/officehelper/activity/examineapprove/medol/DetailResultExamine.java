/*
 * Detail reply: the common result and msg from MyResutlBase plus the DetailDataObj payload in
 * data.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

/**
 * 审批详情返回
 */
public class DetailResultExamine extends MyResutlBase {
	private DetailDataObj data;

	public DetailDataObj getData() {
		return data;
	}

	public void setData(DetailDataObj data) {
		this.data = data;
	}
}
