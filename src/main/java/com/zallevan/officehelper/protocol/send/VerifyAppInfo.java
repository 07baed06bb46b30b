/*
 * Carries one clientid string for an app verification request; its getter maps to the property
 * name clientid.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 第三方应用校验请求
 */
public class VerifyAppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientid;

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}
}
