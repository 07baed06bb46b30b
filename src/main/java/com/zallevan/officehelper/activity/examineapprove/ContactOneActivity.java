/*
 * Lets the user choose one contact and returns it to the caller as a RESULT_OK intent carrying the
 * Contacts object under EXT_SELECT_CONTACT. The contact can come from a tap in the department
 * tree, from onAdminSelect, or from the general-contacts screen opened by the header, whose result
 * is passed back unchanged.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactBaseActivity;
import com.zallevan.officehelper.activity.contact.ContactCommenSelectOneActivity;
import com.zallevan.officehelper.activity.contact.ContactSearchSelectOneFragment;
import com.zallevan.officehelper.adapter.TreeSelectOneAdapter;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.widget.ToolBar;

public class ContactOneActivity extends ContactBaseActivity {
	public static final String ACTION_SELECT_BY_SEND_MSG = "action.select.by.send.message";
	/**
	 * Request code for the general-contacts screen; only results with this code and RESULT_OK are
	 * forwarded.
	 */
	private static final int REQUEST_CODE_SELECT_CONTACT = 10;
	public static final String ACTION_SELECT_BY_CAAS = "action.select.by.caas";
	public static final String EXT_SELECT_CONTACT = "selectContact";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBar();
		initList();
		
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.contact_title_string));
		
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener generalClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startSubSelectActivity(ContactCommenSelectOneActivity.class);
		}
	};
	
	private void initList() {
		addSearchBar(new ContactSearchSelectOneFragment());
		addGeneralHeader(generalClick);
		TreeSelectOneAdapter selectOneAdapter = new TreeSelectOneAdapter(this);
		selectOneAdapter.setOnChildClick(new TreeSelectOneAdapter.OnChildClick() {
			
			@Override
			public void onChildClick(String departId) {
				Contacts contact = contactDataUpdate.getContacts(departId);
				selectContact(contact);
			}
		});
		initContactList(selectOneAdapter);
	}

	/**
	 * Finishing right after setResult ends the selection with exactly one contact.
	 */
	protected void selectContact(Contacts contact) {
		Intent intent = new Intent();
		intent.putExtra(EXT_SELECT_CONTACT, contact);
		setResult(RESULT_OK,intent);
		finish();
	}

	private void startSubSelectActivity(Class<?> cls) {
		Intent intent = new Intent(ContactOneActivity.this, cls);
		startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_CONTACT) {
				// The sub-screen's intent is passed through as is, so the caller reads the contact
				// from it under EXT_SELECT_CONTACT; any other result leaves this screen open.
				setResult(RESULT_OK, data);
				finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onAdminSelect(Contacts contacts) {
		selectContact(contacts);
	}

}
