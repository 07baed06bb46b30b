/*
 * Holds the parameters of a request that drops parties from a multi-party call: a session, the
 * parties to drop, their number types and their numbers. It is Serializable.
 */
package com.zallevan.officehelper.protocol.send;

import com.zallevan.officehelper.util.StringUtil;

import java.io.Serializable;

public class RemoveMultiCall implements Serializable {

	private static final long serialVersionUID = -2523508602441924607L;

	private String session;

	private String outOff;

	private String numTypes;

	private String numOutOff;

	public String getNumTypes() {
		return numTypes;
	}

	public void setNumTypes(String numTypes) {
		this.numTypes = numTypes;
	}

	public String getNumOutOff() {
		return numOutOff;
	}

	public void setNumOutOff(String numOutOff) {
		// The input goes through StringUtil.null2blank, then loses every whitespace character, so
		// "0755 1234" is stored as "07551234".
		this.numOutOff = StringUtil.null2blank(numOutOff).replaceAll("\\s", "");
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getOutOff() {
		return outOff;
	}

	public void setOutOff(String outOff) {
		this.outOff = outOff;
	}
}
