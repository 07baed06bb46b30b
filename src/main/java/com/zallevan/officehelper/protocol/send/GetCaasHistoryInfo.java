/*
 * Holds a work id and a session string for a history request, both null until set.
 */
package com.zallevan.officehelper.protocol.send;

public class GetCaasHistoryInfo {
	private String workId;
	private String session;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

}
