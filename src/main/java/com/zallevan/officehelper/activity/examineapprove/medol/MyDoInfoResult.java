/*
 * List reply: result and msg from MyResutlBase plus a list of application summaries in data, which
 * is null if never set.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.util.List;

/**
 * 待我处理、已我处理列表返回
 */
public class MyDoInfoResult extends MyResutlBase {
	private List<MyDoObject> data;

	public List<MyDoObject> getData() {
		return data;
	}

	public void setData(List<MyDoObject> data) {
		this.data = data;
	}
}
