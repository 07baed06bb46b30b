/*
 * Response to a calendar share query, holding a list of CalenderShare entries and declared
 * Serializable.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程共享查询
 */
public class CalenderShareResult extends BaseResult implements Serializable {
	/**
	 * The list starts out empty, so callers can iterate it even when no entries were filled in.
	 */
	private List<CalenderShare> cals = new ArrayList<CalenderShare>();

	public List<CalenderShare> getCals() {
		return cals;
	}

	public void setCals(List<CalenderShare> cals) {
		this.cals = cals;
	}

}
