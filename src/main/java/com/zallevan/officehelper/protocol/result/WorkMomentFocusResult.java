/*
 * Response whose data field carries a FocusResult, stored by reference and null until set.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 圈子动态关注返回，data.resObj为关注状态
 */
public class WorkMomentFocusResult extends BaseResult {
	private FocusResult data;

	public FocusResult getData() {
		return data;
	}

	public void setData(FocusResult data) {
		this.data = data;
	}
}
