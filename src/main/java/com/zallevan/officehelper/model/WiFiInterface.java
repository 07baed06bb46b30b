/*
 * Holds Wi-Fi access settings as a plain mutable bean: nine String fields, each with a getter and
 * setter that store and return the value unchanged, with no validation, defaults or derived
 * values.
 */
package com.zallevan.officehelper.model;

public class WiFiInterface {
	/**
	 * Every field stays null until its setter is called, so callers must handle null for any value
	 * that was never supplied.
	 */
	private String isonlineurl;
	private String guesturl;
	private String refreshurl;
	/**
	 * The start and end addresses are kept as separate strings, and nothing here checks their
	 * format or their order.
	 */
	private String ipstart;
	private String accessurl;
	private String ipend;
	private String ssid;
	private String historyurl;
	private String offlineurl;
	public String getIsonlineurl() {
		return isonlineurl;
	}
	public void setIsonlineurl(String isonlineurl) {
		this.isonlineurl = isonlineurl;
	}
	public String getGuesturl() {
		return guesturl;
	}
	public void setGuesturl(String guesturl) {
		this.guesturl = guesturl;
	}
	public String getRefreshurl() {
		return refreshurl;
	}
	public void setRefreshurl(String refreshurl) {
		this.refreshurl = refreshurl;
	}
	public String getIpstart() {
		return ipstart;
	}
	public void setIpstart(String ipstart) {
		this.ipstart = ipstart;
	}
	public String getAccessurl() {
		return accessurl;
	}
	public void setAccessurl(String accessurl) {
		this.accessurl = accessurl;
	}
	public String getIpend() {
		return ipend;
	}
	public void setIpend(String ipend) {
		this.ipend = ipend;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getHistoryurl() {
		return historyurl;
	}
	public void setHistoryurl(String historyurl) {
		this.historyurl = historyurl;
	}
	public String getOfflineurl() {
		return offlineurl;
	}
	public void setOfflineurl(String offlineurl) {
		this.offlineurl = offlineurl;
	}
}
