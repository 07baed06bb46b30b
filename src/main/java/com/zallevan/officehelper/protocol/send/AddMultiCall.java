/*
 * Holds the parameters of a request that adds parties to a multi-party call: a session, the called
 * parties, their number types and their numbers. It implements Serializable, so instances can go
 * through Java object serialization.
 */
package com.zallevan.officehelper.protocol.send;

import com.zallevan.officehelper.util.StringUtil;

import java.io.Serializable;

public class AddMultiCall implements Serializable {

	private static final long serialVersionUID = -2523508602441924607L;

	private String called;

	private String session;

	private String numTypes;

	private String numCalled;

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getNumTypes() {
		return numTypes;
	}

	public void setNumTypes(String numTypes) {
		this.numTypes = numTypes;
	}

	public String getNumCalled() {
		return numCalled;
	}

	public void setNumCalled(String numCalled) {
		// The input passes through StringUtil.null2blank, then the regex strips every whitespace
		// character, so "138 0000 1111" is stored as "13800001111".
		this.numCalled = StringUtil.null2blank(numCalled).replaceAll("\\s", "");
	}
}
