/*
 * Response listing shared-calendar users under the key cfs; the list is null if the JSON omits it.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.List;

/**
 * 创建分享的日历返回
 */
public class CalenderShareUserResult extends BaseResult {
	private List<CalenderShare> cfs;

	public List<CalenderShare> getCfs() {
		return cfs;
	}

	public void setCfs(List<CalenderShare> cfs) {
		this.cfs = cfs;
	}
}
