/*
 * Pairs a MsgDataObj data object with a result string; the field and its accessors use the name
 * reusult as it stands.
 */
package com.zallevan.officehelper.activity.mysign.mode;

public class DetailMessageResult {
	private MsgDataObj data;
	private String reusult;

	public String getReusult() {
		return reusult;
	}

	public void setReusult(String reusult) {
		this.reusult = reusult;
	}

	public MsgDataObj getData() {
		return data;
	}

	public void setData(MsgDataObj data) {
		this.data = data;
	}

}
