/*
 * Response to a calendar query: a list of CalenderQuery entries added to BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程查询
 */
public class CalenderQueryResult extends BaseResult {
	/**
	 * The list starts out empty, so getCals returns a non-null list unless it is set to null.
	 */
	private List<CalenderQuery> cals = new ArrayList<CalenderQuery>();

	public List<CalenderQuery> getCals() {
		return cals;
	}

	public void setCals(List<CalenderQuery> cals) {
		this.cals = cals;
	}

}
