/*
 * Server-side iBeacon configuration bound by Jackson, with unknown JSON fields ignored. It pairs a
 * device identity (uuid, major, minor) with an enabled flag, authority, action range, action,
 * location and free-form content. isSame compares only the identity, so two configurations with
 * different actions can still match the same device.
 */
package com.zallevan.officehelper.ibeacon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 服务器配置的ibeacon设备
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IBeaconDeviceDTO implements Serializable {
	/**
	 * Identifies the device together with major and minor; compared case-insensitively in isSame.
	 */
	private String uuid;
	private int major;
	private int minor;
	private boolean flag; // 是否启用
	private IBeaconAuthoryEnum authority;
	private String domain;
	private IBeaconActionRangeEnum actionRange;
	private IBeaconActionEnum action;
	/**
	 * Primitive coordinates, so they stay 0 when the JSON omits them.
	 */
	private double lat;
	private double lng;
	private String content;
	private String descr;
	private String param1;
	private String param2;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	/**
	 * Named getFlag rather than isFlag; Jackson still maps a get-prefixed getter to the property
	 * flag.
	 */
	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public IBeaconAuthoryEnum getAuthority() {
		return authority;
	}

	public void setAuthority(IBeaconAuthoryEnum authority) {
		this.authority = authority;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public IBeaconActionRangeEnum getActionRange() {
		return actionRange;
	}

	public void setActionRange(IBeaconActionRangeEnum actionRange) {
		this.actionRange = actionRange;
	}

	public IBeaconActionEnum getAction() {
		return action;
	}

	public void setAction(IBeaconActionEnum action) {
		this.action = action;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	/**
	 * uuid(不区分大小写)、major、minor都相同时为同一设备
	 */
	public boolean isSame(IBeaconDeviceDTO other) {
		// A null uuid matches only another null uuid; e.g. "ABC" and "abc" with equal major and
		// minor are the same device.
		return other != null
				&& (uuid == null ? other.uuid == null : uuid.equalsIgnoreCase(other.uuid))
				&& major == other.major && minor == other.minor;
	}
}
