/*
 * Wraps a list of AppGroup entries under the data property, null until set.
 */
package com.zallevan.officehelper.model.customview;

import java.util.List;

public class CustomAppGroupList {
	private List<AppGroup> data;

	public List<AppGroup> getData() {
		return data;
	}

	public void setData(List<AppGroup> data) {
		this.data = data;
	}

}
