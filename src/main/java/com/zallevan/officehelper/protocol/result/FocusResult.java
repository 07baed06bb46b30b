/*
 * Response that carries one int result value in resObj.
 */
package com.zallevan.officehelper.protocol.result;

public class FocusResult {

	private int resObj;
	
	public int getResObj() {
		return resObj;
	}

	public void setResObj(int resObj) {
		this.resObj = resObj;
	}

}
