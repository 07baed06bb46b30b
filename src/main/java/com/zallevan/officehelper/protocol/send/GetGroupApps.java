/*
 * Requests one page of a group's apps: typeId selects the group, while offsetId and length bound
 * the page.
 */
package com.zallevan.officehelper.protocol.send;

public class GetGroupApps {

	private int offsetId;
	private int length;

	private int typeId;
	/**
	 * Defaults to "android", so a request carries a format even when this setter is never called.
	 */
	private String appFormat = "android";

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getAppFormat() {
		return appFormat;
	}

	public void setAppFormat(String appFormat) {
		this.appFormat = appFormat;
	}

	public int getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(int offsetId) {
		this.offsetId = offsetId;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
