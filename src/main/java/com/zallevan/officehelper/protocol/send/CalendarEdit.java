/*
 * Names the calendar entry an edit request targets, by its id.
 */
package com.zallevan.officehelper.protocol.send;

public class CalendarEdit {

    private int calId;
    
	public int getCalId() {
		return calId;
	}

	public void setCalId(int calId) {
		this.calId = calId;
	}
}
