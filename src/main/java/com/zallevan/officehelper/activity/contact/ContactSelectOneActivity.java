/*
 * Lets the user pick exactly one contact and returns it to the caller as the EXT_SELECT_CONTACT
 * extra with RESULT_OK, then closes. A pick comes from three paths: a tree row click (looked up by
 * id), the admin entry, or a sub-picker started for result with REQUEST_CODE_SELECT_CONTACT. A
 * sub-picker's successful result is passed straight back up unchanged, so the caller sees one
 * result whichever list the contact came from.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.TreeSelectOneAdapter;
import com.zallevan.officehelper.model.Contacts;

public class ContactSelectOneActivity extends ContactBaseActivity {

	private static final int REQUEST_CODE_SELECT_CONTACT = 10;

	public static final String EXT_SELECT_CONTACT = "selectContact";

	public static final String ACTION_SELECT_BY_CAAS = "action.select.by.caas";
	public static final String ACTION_SELECT_BY_SEND_MSG = "action.select.by.send.message";
	public static final String ACTION_SELECT_BY_SHARE = "action.select.by.share";

	private View.OnClickListener onlineClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startSubSelectActivity(ContactOnlineSelectOneActivity.class);
		}
	};

	private View.OnClickListener generalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startSubSelectActivity(ContactCommenSelectOneActivity.class);
		}
	};

	private View.OnClickListener personalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startSubSelectActivity(ContactImportSelectOneActivity.class);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBar();
		initList();
	}

	private void initToolBar() {
		toolBar.setToolbarCentreText(getString(R.string.contact_title_string));
	}

	private void initList() {
		// The share flow gets only the search bar and general header; the send-message flow also
		// omits the personal header.
		if (ACTION_SELECT_BY_SHARE.equals(getIntent().getAction())) {
			addSearchBar(new ContactSearchSelectOneFragment());

			addGeneralHeader(generalClick);
		} else {
			addSearchBar(new ContactSearchSelectOneFragment());

			addGeneralHeader(generalClick);
			if(!ACTION_SELECT_BY_SEND_MSG.equals(getIntent().getAction())) {
				addPersonalHeader(personalClick);
			}
		}

		TreeSelectOneAdapter selectOneAdapter = new TreeSelectOneAdapter(this);
		selectOneAdapter.setOnChildClick(new TreeSelectOneAdapter.OnChildClick() {

			@Override
			public void onChildClick(String id) {
				// The adapter reports only an id, so the full contact is looked up from the shared
				// contact data before it is returned.
				Contacts contacts = contactDataUpdate.getContacts(id);
				selectContact(contacts);
			}
		});
		initContactList(selectOneAdapter);
	}

	protected void selectContact(Contacts contacts) {
		Intent i = new Intent();
		i.putExtra(EXT_SELECT_CONTACT, contacts);
		setResult(RESULT_OK, i);
		finish();
	}

	private void startSubSelectActivity(Class<?> activity) {
		Intent i = new Intent(this, activity);
		startActivityForResult(i, REQUEST_CODE_SELECT_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for this screen's own request code is relayed; a cancelled
		// sub-picker leaves this picker open for another choice.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_CONTACT) {
			setResult(RESULT_OK, data); // 将选中的联系人传回上一层
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onAdminSelect(Contacts contacts) {
		selectContact(contacts);
	}
}
