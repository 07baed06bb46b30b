/*
 * Describes a voice notice to place. callName and callType label the call, called, numCalled and
 * numTypes are strings about the callees, and the message comes as content text or as a voiceName
 * and voiceUrl pair. Only callType is an int; every other field is a String that stays null until
 * set.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 发送语音通知请求
 */
public class SendTtsNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String callName;
	/**
	 * callType defaults to 0, so an unset type and an explicit 0 look the same.
	 */
	private int callType;
	private String called;
	private String content;
	private String numCalled;
	private String numTypes;
	private String voiceName;
	private String voiceUrl;

	public String getCallName() {
		return callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNumCalled() {
		return numCalled;
	}

	public void setNumCalled(String numCalled) {
		this.numCalled = numCalled;
	}

	public String getNumTypes() {
		return numTypes;
	}

	public void setNumTypes(String numTypes) {
		this.numTypes = numTypes;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
}
