/*
 * Carries one user's Wi-Fi session details as a mutable bean of seven String fields with plain
 * getters and setters.
 */
package com.zallevan.officehelper.model;

public class WiFiUserInfo {
	/**
	 * Flow, time and duration values are kept as text, so any arithmetic or comparison needs the
	 * caller to parse them first; unset fields are null.
	 */
	private String usedFlow;
	private String ipAddress;
	private String accessTime;
	private String userType;
	private String leftFlow;
	private String leftTime;
	private String onlineDuration;
	public String getUsedFlow() {
		return usedFlow;
	}
	public void setUsedFlow(String usedFlow) {
		this.usedFlow = usedFlow;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getAccessTime() {
		return accessTime;
	}
	public void setAccessTime(String accessTime) {
		this.accessTime = accessTime;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getLeftFlow() {
		return leftFlow;
	}
	public void setLeftFlow(String leftFlow) {
		this.leftFlow = leftFlow;
	}
	public String getLeftTime() {
		return leftTime;
	}
	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}
	public String getOnlineDuration() {
		return onlineDuration;
	}
	public void setOnlineDuration(String onlineDuration) {
		this.onlineDuration = onlineDuration;
	}
	
}
