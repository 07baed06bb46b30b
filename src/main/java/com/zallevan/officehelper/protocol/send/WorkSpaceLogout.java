/*
 * Carries the single id string of a workspace sign-out request through a getter and setter.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 工位签退请求
 */
public class WorkSpaceLogout implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
