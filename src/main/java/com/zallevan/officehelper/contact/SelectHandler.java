/*
 * Dispatches contact-selection messages to a ContactSelectTabActivity, where each message code
 * calls one of its select, remove or clear methods and msg.obj carries the payload.
 */
package com.zallevan.officehelper.contact;

import android.os.Handler;
import android.os.Message;

import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.model.Contacts;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectHandler extends Handler {

	public static final int SELECT_CONTACTS = 10;

	public static final int REMOVE_CONTACTS = 20;

	public static final int SELECT_CONTACTS_LIST = 30;
	
	public static final int REMOVE_CONTACTS_LIST = 40;
	
	public static final int CLEAR_CONTACTS = 50;

	/**
	 * Weak, so queued messages do not keep the activity reachable; once it is collected,
	 * handleMessage drops every message.
	 */
	WeakReference<ContactSelectTabActivity> mActivity;

	public SelectHandler(ContactSelectTabActivity activity) {
		mActivity = new WeakReference<ContactSelectTabActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ContactSelectTabActivity activity = mActivity.get();
		if (activity == null) {
			return;
		}
		switch (msg.what) {

		case SELECT_CONTACTS:
			// For codes 10 and 20, the sender must put a single Contacts in obj.
			activity.selectContacts((Contacts) msg.obj);
			break;

		case REMOVE_CONTACTS:
			activity.removeContacts((Contacts) msg.obj);
			break;

		case SELECT_CONTACTS_LIST:
			// For codes 30 and 40, obj must be a List of Contacts.
			activity.selectContactsList((List<Contacts>) msg.obj);
			break;
			
		case REMOVE_CONTACTS_LIST:
			activity.removeContactsList((List<Contacts>) msg.obj);
			break;
			
		case CLEAR_CONTACTS:
			activity.clearContacts();
			break;

		// Unknown codes are ignored.
		default:
			break;
		}
	}
}
