/*
 * Holds one call history record: who called whom, session and work identifiers, caller and called
 * numbers with their types, two long time values, text content and a voice recording's name and
 * URL. Per-participant detail sits in callerStatus as a list of CaasCallerStatus. Every accessor
 * reads or writes only its own field, so nothing here keeps the fields consistent with each other,
 * and the ignore-unknown annotation lets Jackson read it from JSON with extra properties.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaasHistoryRecord implements Serializable {

    /**
     * Fixed so serialized records stay readable after compatible edits of the class.
     */
    private static final long serialVersionUID = 5837049546209490564L;
	private String callName;
	/**
	 * callType is an int and reads 0 when never set; no values for it are defined here.
	 */
	private int callType;
	private String caller;
	private String sessionId;
	private String called;
	private String userId;
	/**
	 * time and disconnectTime are longs with no ordering checked between them; both read 0 when
	 * never set.
	 */
	private long time;
	private String content;
	private String voiceName;
	private String session2;
	private String voiceUrl;
	private long disconnectTime;
	private String workId;
	/**
	 * calledNumTypes and calledNumbers are single Strings, not lists; this class does not split or
	 * parse them.
	 */
	private String calledNumTypes;
	private String calledNumbers;
	private String callerNumType;
	private String callerNumber;
	/**
	 * receivedNumber is an int kept independently of calledNumbers and callerStatus; nothing here
	 * ties it to their size.
	 */
	private int receivedNumber;
	private List<CaasCallerStatus> callerStatus;

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public String getSession2() {
        return session2;
    }

    public void setSession2(String session2) {
        this.session2 = session2;
    }

    public int getReceivedNumber() {
        return receivedNumber;
    }

    public void setReceivedNumber(int receivedNumber) {
        this.receivedNumber = receivedNumber;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getCallerNumType() {
        return callerNumType;
    }

    public void setCallerNumType(String callerNumType) {
        this.callerNumType = callerNumType;
    }

    public String getCalledNumbers() {
        return calledNumbers;
    }

    public void setCalledNumbers(String calledNumbers) {
        this.calledNumbers = calledNumbers;
    }

    public String getCalledNumTypes() {
        return calledNumTypes;
    }

    public void setCalledNumTypes(String calledNumTypes) {
        this.calledNumTypes = calledNumTypes;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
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

    public String getUserId() {
        return userId;
    }

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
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

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

    public List<CaasCallerStatus> getCallerStatus() {
        return callerStatus;
    }

    /**
     * Stores the list as given without copying, so later changes by the caller show through
     * getCallerStatus.
     */
    public void setCallerStatus(List<CaasCallerStatus> callerStatus) {
        this.callerStatus = callerStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
