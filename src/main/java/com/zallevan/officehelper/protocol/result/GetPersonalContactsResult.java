/*
 * Response whose data is a list of Contacts entries directly; it is null when the JSON lacks it.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Contacts;
import java.util.List;

/**
 * 个人通讯录返回
 */
public class GetPersonalContactsResult extends BaseResult {
	private List<Contacts> data;

	public List<Contacts> getData() {
		return data;
	}

	public void setData(List<Contacts> data) {
		this.data = data;
	}
}
