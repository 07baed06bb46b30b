/*
 * A tree node of meeting areas: each zone lists its own rooms and child zones, which are
 * MeetingZone objects too. Reaching every room therefore means recursing through zones, and either
 * list is null when the JSON omits it.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * 会议室区域，可包含会议室和子区域
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingZone implements Serializable {
	private int id;
	private String name;
	private List<MeetingRoom> rooms;
	private List<MeetingZone> zones;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MeetingRoom> getRooms() {
		return rooms;
	}

	public void setRooms(List<MeetingRoom> rooms) {
		this.rooms = rooms;
	}

	/**
	 * A walk stops at a zone whose zones list is null or empty.
	 */
	public List<MeetingZone> getZones() {
		return zones;
	}

	public void setZones(List<MeetingZone> zones) {
		this.zones = zones;
	}
}
