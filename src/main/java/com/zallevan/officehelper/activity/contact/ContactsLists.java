/*
 * Holds the local phone contact list through a plain getter and setter. It stays null until set,
 * and the setter stores the given list reference itself.
 */
package com.zallevan.officehelper.activity.contact;

import com.zallevan.officehelper.model.PersonalContactData;

import java.util.List;

/**
 * 通讯录列表缓存：手机本地联系人（已排序并带字母索引项）
 */
public class ContactsLists {

	private List<PersonalContactData> localContacts;

	public List<PersonalContactData> getLocalContacts() {
		return localContacts;
	}

	public void setLocalContacts(List<PersonalContactData> localContacts) {
		this.localContacts = localContacts;
	}
}
