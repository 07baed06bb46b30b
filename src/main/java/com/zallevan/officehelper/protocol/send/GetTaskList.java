/*
 * Filters a task-list request by stat and sType; the class constants name values for these two
 * fields.
 */
package com.zallevan.officehelper.protocol.send;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIgnoreType;

/**
 * JsonIgnoreProperties lets Jackson read input that carries unknown fields, and JsonIgnoreType
 * makes Jackson skip any property whose type is this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonIgnoreType
public class GetTaskList {

	@JsonIgnore
	public static final int TO_ME_TASK = 1;

	@JsonIgnore
	public static final int MINE_TASK = 3;

	@JsonIgnore
	public static final int STAT_ACTIVE = 0;

	@JsonIgnore
	public static final int STAT_HISTORY = 1;

	@JsonIgnore
	public static final int STAT_ALL = 2;

	private int stat;
	private int sType;

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public int getsType() {
		return sType;
	}

	public void setsType(int sType) {
		this.sType = sType;
	}
}
