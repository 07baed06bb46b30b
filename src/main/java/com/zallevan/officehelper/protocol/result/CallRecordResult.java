/*
 * Response to a call record query, holding the returned records in cdrs.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.CallRecord;

import java.util.List;

/**
 * 通话记录查询返回
 */
public class CallRecordResult extends BaseResult {

	/**
	 * This list has no initial value, so it stays null when the response does not set it.
	 */
	private List<CallRecord> cdrs;

	public List<CallRecord> getCdrs() {
		return cdrs;
	}

	public void setCdrs(List<CallRecord> cdrs) {
		this.cdrs = cdrs;
	}

}
