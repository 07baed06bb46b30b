/*
 * Holds one calendar alert setting as a serializable bean with a getter and setter for each field.
 * It stores values only and does no checking or conversion of them.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Properties in the incoming JSON that have no matching field are skipped instead of making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarAlertSet implements Serializable {
	

	/**
	 * The int and long fields default to 0 when the JSON leaves them out, so a missing value reads
	 * the same as an explicit zero.
	 */
	private int id; 
	private int alertType;
	private String alertTime; 
	private int alertUnit; 
	private long relTime; 
	private String calInfo;
	private long startTime;
	private String calCreater;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAlertType() {
		return alertType;
	}
	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}
	public String getAlertTime() {
		return alertTime;
	}
	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}
	public int getAlertUnit() {
		return alertUnit;
	}
	public void setAlertUnit(int alertUnit) {
		this.alertUnit = alertUnit;
	}
	public long getRelTime() {
		return relTime;
	}
	public void setRelTime(long relTime) {
		this.relTime = relTime;
	}
	public String getCalInfo() {
		return calInfo;
	}
	public void setCalInfo(String calInfo) {
		this.calInfo = calInfo;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getCalCreater() {
		return calCreater;
	}
	public void setCalCreater(String calCreater) {
		this.calCreater = calCreater;
	}
	
	
}
