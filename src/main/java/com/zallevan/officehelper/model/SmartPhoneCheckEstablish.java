/*
 * Carries the domain sent when asking whether the smart-phone service is opened.
 */
package com.zallevan.officehelper.model;

/**
 * 查询智能电话是否已开通的请求
 */
public class SmartPhoneCheckEstablish {

	/**
	 * 域
	 */
	private String domain;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

}
