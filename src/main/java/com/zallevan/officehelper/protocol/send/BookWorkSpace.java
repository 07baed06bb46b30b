/*
 * Serializable request to book a station, holding duration and stationNum as strings.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 工位预订请求
 */
public class BookWorkSpace implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Text, not a number, so its unit and format are not checked here.
	 */
	private String duration;
	private String stationNum;

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStationNum() {
		return stationNum;
	}

	public void setStationNum(String stationNum) {
		this.stationNum = stationNum;
	}
}
