/*
 * Carries one session string for a request, exposed through a getter and setter and Serializable
 * with a fixed serialVersionUID.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 结束多方通话请求
 */
public class StopMultiCall implements Serializable {

	private static final long serialVersionUID = 1L;

	private String session;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
