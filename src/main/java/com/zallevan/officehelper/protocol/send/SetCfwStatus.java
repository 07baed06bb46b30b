/*
 * Sets call forwarding with a number string and an int state; state is 0 until setState is called.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 设置呼叫转移状态请求
 */
public class SetCfwStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private int state;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
