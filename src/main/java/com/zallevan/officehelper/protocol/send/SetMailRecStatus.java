/*
 * Carries one int state value for a request, read and written through a single getter and setter
 * pair.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 设置邮件接收状态请求
 */
public class SetMailRecStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
