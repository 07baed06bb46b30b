/*
 * Response for a single call history record, nested as data.resObj. It uses the same nesting as
 * BaseCaasResult, but with one object in place of a resObjs list.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.CaasHistoryRecord;

/**
 * caas接口返回的单条通话记录
 */
public class CaasHistroyRecordResult extends BaseResult {
	private CaasHistoryRecordData data;

	public CaasHistoryRecordData getData() {
		return data;
	}

	public void setData(CaasHistoryRecordData data) {
		this.data = data;
	}

	public static class CaasHistoryRecordData {
		private CaasHistoryRecord resObj;

		public CaasHistoryRecord getResObj() {
			return resObj;
		}

		public void setResObj(CaasHistoryRecord resObj) {
			this.resObj = resObj;
		}
	}
}
