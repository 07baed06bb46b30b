/*
 * Holds one phone call history entry as a plain bean that Jackson can fill from JSON, skipping
 * unknown JSON fields. The type field is meant to take a CALL_TYPE constant and phoneType a
 * PHONE_TYPE constant, but every setter takes any int without checking it. A field missing from
 * the JSON keeps Java's default value, null or 0, so an unset type reads as CALL_TYPE_ALL and an
 * unset phoneType reads as PHONE_TYPE_COMMEN.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 手机通话记录实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallRecord {
	/**
	 * 呼叫类型空
	 */
	public static final int CALL_TYPE_ALL = 0;
	/**
	 * 呼叫类型呼出
	 */
	public static final int CALL_TYPE_OUT = 1;
	/**
	 * 呼叫类型呼入
	 */
	public static final int CALL_TYPE_IN = 2;
	/**
	 * 呼叫类型未接
	 */
	public static final int CALL_TYPE_MISS = 3;
	/**
	 * 呼叫类型外线
	 */
	public static final int PHONE_TYPE_COMMEN = 0;
	/**
	 * 呼叫类型内线
	 */
	public static final int PHONE_TYPE_IPPHONE = 1;
	/**
	 * 历史记录唯一标示
	 */
	private String id;
	/**
	 * 呼叫类型
	 */
	private int type;
	/**
	 * 通话时长
	 */
	private int timeLength;
	/**
	 * 外线/内线
	 */
	private int phoneType;
	/**
	 * 呼叫者姓名
	 */
	private String callerName;
	/**
	 * 呼叫者电话
	 */
	private String phoneNum;
	/**
	 * 呼叫者标示
	 */
	private String callerId;
	
	/**
	 * Time of the call as a long. This class fixes no unit for it, and it reads 0 when unset.
	 */
	private long timeStamp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
