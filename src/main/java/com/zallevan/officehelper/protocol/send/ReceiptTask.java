/*
 * Answers a task with a receipt that holds the task id, a status and a remark.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 回执任务
 * 
 */
public class ReceiptTask {

	/**
	 * STATUS_YES is 0, so a receipt whose stat is never set reads as STATUS_YES.
	 */
	public static final int STATUS_NO = 1;
	public static final int STATUS_YES = 0;


	private int tId;
	private int stat;
	private String rem;

	public int gettId() {
		return tId;
	}

	public void settId(int tId) {
		this.tId = tId;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

}
