/*
 * Response listing a room's booked slots under the key times; it is null when the JSON omits it.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.List;

/**
 * 查询会议室空闲时间返回
 */
public class IdleTimeResult extends BaseResult {
	private List<IdleTime> times;

	public List<IdleTime> getTimes() {
		return times;
	}

	public void setTimes(List<IdleTime> times) {
		this.times = times;
	}
}
