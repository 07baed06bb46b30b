/*
 * Response holding a list of MeetingZone entries on top of BaseResult; zones stays null until
 * setZones is called.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.List;

/**
 * 全部会议室返回
 */
public class MeetingZoneResult extends BaseResult {
	private List<MeetingZone> zones;

	public List<MeetingZone> getZones() {
		return zones;
	}

	public void setZones(List<MeetingZone> zones) {
		this.zones = zones;
	}
}
