/*
 * Carries a single string, t, as its only field; t stays null until setT is called.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 扫码获取工位信息请求
 */
public class SeatOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String t;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
