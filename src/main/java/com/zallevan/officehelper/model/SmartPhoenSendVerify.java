/*
 * Holds a domain and a verify number as a plain bean whose setters store any value without
 * checking it.
 */
package com.zallevan.officehelper.model;

public class SmartPhoenSendVerify {
	private String domain;
	private String verifyNumber;
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getVerifyNumber() {
		return verifyNumber;
	}
	public void setVerifyNumber(String verifyNumber) {
		this.verifyNumber = verifyNumber;
	}

}
