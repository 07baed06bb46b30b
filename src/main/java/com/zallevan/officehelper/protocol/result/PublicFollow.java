/*
 * Serializable holder of one int follow state; an unset state reads 0, not the pending value 2.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 公共号关注状态
 */
public class PublicFollow implements Serializable {
	private int state; // 2：待审核

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
