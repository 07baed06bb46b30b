/*
 * Response carrying the contacts under the key contacts rather than data; it is null when absent.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Contacts;

/**
 * 通讯录返回
 */
public class ContactsResult extends BaseResult {
	private Contacts contacts;

	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}
}
