/*
 * Request body for one approver's decision on one application: its id, the acting account and
 * token, the opinion text, the decision code and, for a transfer, the receiving account.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 审批(同意、驳回、授权转让)请求
 */
public class DoResultObject implements Serializable {
	private int id;
	private String account;
	private String token;
	private String result; // 审批意见
	private int status; // 1：同意 2：驳回 3：授权转让
	/**
	 * Goes with status 3 in the codes above; for other decisions it can stay null.
	 */
	private String toAccount; // 转让给的用户

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}
}
