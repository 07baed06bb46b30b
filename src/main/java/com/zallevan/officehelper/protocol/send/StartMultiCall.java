/*
 * Holds the parameters that start a voice call: the caller and called parties, their numbers and
 * number types, display settings for the caller and for numbers, a call name and a call type. The
 * same class covers both kinds of call, chosen by callType: CALL_TYPE_MULTI_CALL (0) or
 * CALL_TYPE_VOICE_NOTICE (1). It implements Serializable.
 */
package com.zallevan.officehelper.protocol.send;

import com.zallevan.officehelper.util.StringUtil;

import java.io.Serializable;

public class StartMultiCall implements Serializable {

	/**
	 * 语音呼叫类型，多方通话
	 */
	public static final int CALL_TYPE_MULTI_CALL = 0;
	/**
	 * 语音呼叫类型，语音通知
	 */
	public static final int CALL_TYPE_VOICE_NOTICE = 1;
	/**
	 * 显示被叫号码-是
	 */
	public static final int SHOW_CALLED_YES = 1;
	/**
	 * 显示被叫号码-否
	 */
	public static final int SHOW_CALLED_NO = 0;

	private static final long serialVersionUID = 4536071642820480279L;

	private String caller;

	private int displayCaller;

	private String called;

	/**
	 * Defaults to 0, which equals CALL_TYPE_MULTI_CALL, so a request whose type is never set is a
	 * multi-party call.
	 */
	private int callType;

	private String callName;

	private String numCalled;

	private String numCaller;

	private int displayNbrMode;

	private String callerNumType;

	private String numTypes;

	public String getCallerNumType() {
		return callerNumType;
	}

	public void setCallerNumType(String callerNumType) {
		this.callerNumType = callerNumType;
	}

	public String getNumTypes() {
		return numTypes;
	}

	public void setNumTypes(String numTypes) {
		this.numTypes = numTypes;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public int getDisplayCaller() {
		return displayCaller;
	}

	public void setDisplayCaller(int displayCaller) {
		this.displayCaller = displayCaller;
	}

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getCallName() {
		return callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public String getNumCalled() {
		return numCalled;
	}

	public void setNumCalled(String numCalled) {
		// The input goes through StringUtil.null2blank, then all whitespace is dropped, so "+86 10
		// 1234" is stored as "+86101234".
		this.numCalled = StringUtil.null2blank(numCalled).replaceAll("\\s", "");
	}

	public String getNumCaller() {
		return numCaller;
	}

	public void setNumCaller(String numCaller) {
		// Gets the same cleaning as numCalled, while the caller field itself is stored unchanged.
		this.numCaller = StringUtil.null2blank(numCaller).replaceAll("\\s", "");
	}

	public int getDisplayNbrMode() {
		return displayNbrMode;
	}

	public void setDisplayNbrMode(int displayNbrMode) {
		this.displayNbrMode = displayNbrMode;
	}
}
