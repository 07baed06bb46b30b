/*
 * Response that lists calendar records, adding one list field to what BaseResult holds.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.CalendarRecord;

import java.util.List;

public class CalendarsResult extends BaseResult {
	private List<CalendarRecord> calList;

	public List<CalendarRecord> getCalList() {
		return calList;
	}

	public void setCalList(List<CalendarRecord> calList) {
		this.calList = calList;
	}

}
