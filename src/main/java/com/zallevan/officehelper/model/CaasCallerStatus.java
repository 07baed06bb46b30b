/*
 * Holds one participant's status within a call: caller and callee names and numbers, session and
 * service fields, the call state with its time, two durations, a reason and an optional nested
 * Contacts. It is a passive bean: each getter and setter reads or writes only its own field, with
 * no checks or derived values. The ignore-unknown annotation lets Jackson read it from JSON
 * carrying extra properties, and CaasHistoryRecord keeps a list of these in callerStatus.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaasCallerStatus implements Serializable {

    /**
     * Fixed so serialized instances stay readable after compatible edits of the class.
     */
    private static final long serialVersionUID = -5481332883970899069L;
    /**
     * An int, so it reads 0 when never set.
     */
    private int id;
    private String callee;
    /**
     * during and billDuring are kept apart with no relation enforced between them; both read 0
     * when never set.
     */
    private long during;
    private String personalId;
    private String type;
    private String serviceType;
    private String sessionsId;
    private long billDuring;
    private String caller;
    private String callerNbr;
    private String calleeNbr;
    private String calleeNbrType;
    /**
     * timeStamp and stateTime are held as text and never parsed here, so their format is whatever
     * the source supplies.
     */
    private String timeStamp;
    private String callState;
    private String stateTime;
    /**
     * Held as a String rather than a boolean, so the raw value is kept as sent.
     */
    private String isincomingcall;
	private String reason;
    /**
     * Nested object; null unless a value is set.
     */
    private Contacts contacts;

    public long getBillDuring() {
        return billDuring;
    }

    public void setBillDuring(long billDuring) {
        this.billDuring = billDuring;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public String getCalleeNbrType() {
        return calleeNbrType;
    }

    public void setCalleeNbrType(String calleeNbrType) {
        this.calleeNbrType = calleeNbrType;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public long getDuring() {
        return during;
    }

    public void setDuring(long during) {
        this.during = during;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSessionsId() {
        return sessionsId;
    }

    public void setSessionsId(String sessionsId) {
        this.sessionsId = sessionsId;
    }

    public String getCallerNbr() {
        return callerNbr;
    }

    public void setCallerNbr(String callerNbr) {
        this.callerNbr = callerNbr;
    }

    public String getCalleeNbr() {
        return calleeNbr;
    }

    public void setCalleeNbr(String calleeNbr) {
        this.calleeNbr = calleeNbr;
    }

    public String getCallState() {
        return callState;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    public String getIsincomingcall() {
        return isincomingcall;
    }

    public void setIsincomingcall(String isincomingcall) {
        this.isincomingcall = isincomingcall;
    }

    public String getStateTime() {
        return stateTime;
    }

    public void setStateTime(String stateTime) {
        this.stateTime = stateTime;
    }

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
    
}
