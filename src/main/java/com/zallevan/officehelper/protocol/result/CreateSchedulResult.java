/*
 * Response to creating a calendar entry through the open platform: the created entry as a
 * CalenderQuery and its id.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 开放平台新建日程返回的数据
 */
public class CreateSchedulResult extends BaseResult implements Serializable {
	/**
	 * This fixes the serialized form of the class across builds.
	 */
	private static final long serialVersionUID = -5153546842004802738L;
	private CalenderQuery calendarInfo;
	/**
	 * This is a primitive int, so it reads 0 when the response does not set it.
	 */
	private int calendarInfoId;

	public int getCalendarInfoId() {
		return calendarInfoId;
	}

	public void setCalendarInfoId(int calendarInfoId) {
		this.calendarInfoId = calendarInfoId;
	}

	public CalenderQuery getCalendarInfo() {
		return calendarInfo;
	}

	public void setCalendarInfo(CalenderQuery calendarInfo) {
		this.calendarInfo = calendarInfo;
	}

}
