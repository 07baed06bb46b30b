/*
 * Holds a domain, a verify number and a verify code as a plain bean: the two fields of
 * SmartPhoenSendVerify plus verifyCode, and none of the setters checks its value.
 */
package com.zallevan.officehelper.model;

public class SmartPhoneEstablishSubmit {
	private String verifyCode;
	private String domain;
	private String verifyNumber;
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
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
