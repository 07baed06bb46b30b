/*
 * Response for a list of call history records, nested as data.resObjs on top of the base status
 * fields. No list is created by default, so it is null unless the JSON supplies one.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.CaasHistoryRecord;
import java.util.List;

/**
 * caas接口返回的通话记录列表
 */
public class BaseCaasResult extends BaseResult {
	private CaasHistoryRecordsData data;

	public CaasHistoryRecordsData getData() {
		return data;
	}

	public void setData(CaasHistoryRecordsData data) {
		this.data = data;
	}

	public static class CaasHistoryRecordsData {
		private List<CaasHistoryRecord> resObjs;

		public List<CaasHistoryRecord> getResObjs() {
			return resObjs;
		}

		public void setResObjs(List<CaasHistoryRecord> resObjs) {
			this.resObjs = resObjs;
		}
	}
}
