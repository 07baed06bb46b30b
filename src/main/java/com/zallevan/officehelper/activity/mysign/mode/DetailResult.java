/*
 * Response wrapper holding clock-in record details in data, one SignDetailResult per record.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 打卡详情返回
 */
public class DetailResult implements Serializable {
	private List<SignDetailResult> data;

	public List<SignDetailResult> getData() {
		return data;
	}

	public void setData(List<SignDetailResult> data) {
		this.data = data;
	}
}
