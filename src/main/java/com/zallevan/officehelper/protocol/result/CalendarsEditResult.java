/*
 * Response to creating or editing a calendar entry: it returns the saved record and also its id as
 * a separate field.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.CalendarRecord;

/**
 * 日程编辑返回，新增
 */
public class CalendarsEditResult extends BaseResult {

	private CalendarRecord calendarInfo;
	/**
	 * This is a primitive int, so it reads 0 when the response does not set it.
	 */
	private int calendarInfoId;
	
	public CalendarRecord getCalendarInfo() {
		return calendarInfo;
	}

	public void setCalendarInfo(CalendarRecord calendarInfo) {
		this.calendarInfo = calendarInfo;
	}

	public int getCalendarInfoId() {
		return calendarInfoId;
	}

	public void setCalendarInfoId(int calendarInfoId) {
		this.calendarInfoId = calendarInfoId;
	}

}
