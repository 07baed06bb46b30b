/*
 * Adds the affected meeting's id, as a string, to the base status fields.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 修改、取消会议返回
 */
public class MeetingResult extends BaseResult {
	private String id; // 会议id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
