/*
 * Carries one audit decision on a sign record: the record id sId, an audit time as a long, an int
 * status code and a remark. Numbers default to 0 and the remark to null.
 */
package com.zallevan.officehelper.protocol.send;

public class AuditSign {

	private int sId;
	private long audTm;
	private int audStat;
	private String audRem;

	public int getsId() {
		return sId;
	}

	public void setsId(int sId) {
		this.sId = sId;
	}

	public long getAudTm() {
		return audTm;
	}

	public void setAudTm(long audTm) {
		this.audTm = audTm;
	}

	public int getAudStat() {
		return audStat;
	}

	public void setAudStat(int audStat) {
		this.audStat = audStat;
	}

	public String getAudRem() {
		return audRem;
	}

	public void setAudRem(String audRem) {
		this.audRem = audRem;
	}

}
