/*
 * One past use of a workstation, read from JSON with unknown keys skipped: its name and the start
 * and end of the use as long values.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 工位使用历史
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkSpaceHistory implements Serializable {

	private static final long serialVersionUID = -5163727430722883316L;

	/**
	 * 工位名称
	 */
	private String name;
	/**
	 * 开始时间
	 */
	private long startTime;
	/**
	 * 结束时间
	 */
	private long endTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Both times are primitive longs, so a missing value reads as 0. This class does no unit
	 * conversion.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
