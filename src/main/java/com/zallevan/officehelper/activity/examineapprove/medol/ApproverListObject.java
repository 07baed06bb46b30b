/*
 * Holds one approver's entry in an application's approval chain, as listed by
 * DetailDataObj.getApproverList: account, display name, place in the order, decision code, opinion
 * text and decision time.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 审批人及其审批结果
 */
public class ApproverListObject implements Serializable {
	private String account;
	private String name;
	private int number; // 第几审批人
	private int status; // 0：待审批 1：同意 2：驳回 3：授权转让
	private String result; // 审批意见
	/**
	 * Decision time as a raw long; it keeps the Java default of 0 if never set.
	 */
	private long ratifyTime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public long getRatifyTime() {
		return ratifyTime;
	}

	public void setRatifyTime(long ratifyTime) {
		this.ratifyTime = ratifyTime;
	}
}
