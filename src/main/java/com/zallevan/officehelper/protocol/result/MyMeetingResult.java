/*
 * Response wrapping a list of Meeting entries, held by reference and null until setMeetings runs.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.List;

/**
 * 我的会议列表返回(通过id获取单个会议时只有一条)
 */
public class MyMeetingResult extends BaseResult {
	private List<Meeting> meetings;

	public List<Meeting> getMeetings() {
		return meetings;
	}

	public void setMeetings(List<Meeting> meetings) {
		this.meetings = meetings;
	}
}
