/*
 * Response that describes rest days and work days, together with the reminder time for each kind
 * of day. The values are found at data.resObj, and each nesting level is a plain holder for the
 * level below it.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.List;

public class GetRestDayResult extends BaseResult {
	private GetRestDayData data;

	public GetRestDayData getData() {
		return data;
	}

	public void setData(GetRestDayData data) {
		this.data = data;
	}

	public static class GetRestDayData{
		private GetRestDayResObj resObj;

		public GetRestDayResObj getResObj() {
			return resObj;
		}

		public void setResObj(GetRestDayResObj resObj) {
			this.resObj = resObj;
		}
		
		/**
		 * The two lists hold the values that mark rest days and work days as Long entries. They
		 * have no initial value, so each stays null when absent.
		 */
		public static class GetRestDayResObj{
		    private List<Long> rest;
		    private List<Long> work;
		    /**
		     * Both reminder times are primitive longs, so each defaults to 0 when the response
		     * does not set it.
		     */
		    private long workRemindTime;  //工作日提醒时间
			private long freeRemindTime;  //休息日提醒时间
			public List<Long> getRest() {
				return rest;
			}
			public void setRest(List<Long> rest) {
				this.rest = rest;
			}
			public List<Long> getWork() {
				return work;
			}
			public void setWork(List<Long> work) {
				this.work = work;
			}
			public long getWorkRemindTime() {
				return workRemindTime;
			}
			public void setWorkRemindTime(long workRemindTime) {
				this.workRemindTime = workRemindTime;
			}
			public long getFreeRemindTime() {
				return freeRemindTime;
			}
			public void setFreeRemindTime(long freeRemindTime) {
				this.freeRemindTime = freeRemindTime;
			}  
		}
	}
}
