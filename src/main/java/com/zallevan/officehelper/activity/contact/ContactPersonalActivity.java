/*
 * Shows the user's personal contacts in a pull-to-refresh list that pages them from the server
 * fifty at a time. refreshContacts resets offset and replaces the shared contactsList through
 * refreshResult, while loadMoreContacts asks for the page at the current offset and appends it
 * through loadMoreResult; both callbacks raise offset by CONTACT_LENGTH and end the refresh
 * indicator. Tapping a row opens its detail screen, a long press offers removal, and the toolbar's
 * add button starts an add screen whose returned contacts are appended and sent to the save
 * endpoint. notifylist keeps the adapter and the empty-list header in step after each change.
 */
package com.zallevan.officehelper.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.ContactPersonalAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.GetPersonalContactsResult;
import com.zallevan.officehelper.protocol.send.GetPersonalContact;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.RefreshLoadListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonalActivity extends BaseActivityWithPattern {
	/**
	 * Request code that marks the add-contact screen's result in onActivityResult.
	 */
	private static final int REQ_CODE_ADD_PERSONAL_CONTACT = 10;
	/**
	 * Page size sent as the request length and added to offset after each successful page, so
	 * pages are requested at offsets 0, 50, 100 and so on.
	 */
	private static final int CONTACT_LENGTH = 50;
	protected RefreshLoadListView listView;
	/**
	 * Static, so static methods such as the select subclass's deSelectContact can reach it;
	 * initList replaces it each time an instance builds its list, and the adapter wraps this same
	 * object, so every change must be followed by notifylist.
	 */
	protected static List<Contacts> contactsList;
	private ContactPersonalAdapter mAdapter;
	private View nodataView;
	/**
	 * Offset of the next page to request; refreshContacts sets it to 0 and each successful page
	 * raises it by CONTACT_LENGTH.
	 */
	private int offset = 0;

	private RefreshLoadListView.OnRefreshListener onRefreshListener = new RefreshLoadListView.OnRefreshListener() {
		public void onRefresh() {
			refreshContacts();
		}
	};

	private RefreshLoadListView.OnLoadingListener onLoadingListener = new RefreshLoadListView.OnLoadingListener() {
		public void onLoading() {
			loadMoreContacts();
		}
	};

	private android.widget.AdapterView.OnItemLongClickListener listLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// An out-of-range position returns false, so the long press is not consumed and no
			// dialog opens.
			if (position < 0 || position >= contactsList.size()) {
				return false;
			}
			final Contacts delete = contactsList.get(position);
			popupDelete(delete);
			return true;
		}
	};

	private RequestResult refreshResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			// The refresh asked for offset 0, so after this line the next load-more asks for
			// offset 50.
			offset+=CONTACT_LENGTH;
			GetPersonalContactsResult result = (GetPersonalContactsResult) response;
			List<Contacts> contacts = result.getData();
			// Clearing first makes a refresh replace the rows already shown instead of adding a
			// second copy of them.
			contactsList.clear();
			contactsList.addAll(contacts);
			notifylist();
			listView.onRefreshComplete();
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
			listView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.get_contact_failed);
			listView.onRefreshComplete();
		}
	};

	private RequestResult loadMoreResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			// Appends the next page: after a refresh offset is 50, this response answered the
			// request at 50, and offset becomes 100.
			offset+=CONTACT_LENGTH;
			GetPersonalContactsResult result = (GetPersonalContactsResult) response;
			List<Contacts> contacts = result.getData();
			contactsList.addAll(contacts);
			notifylist();
			listView.onRefreshComplete();
		}

		// Failures leave offset unchanged, so the next load-more asks for the same page again.
		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
			listView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.get_contact_failed);
			listView.onRefreshComplete();
		}
	};

	private RequestResult requestResult = new RequestResult() {
	};

	/**
	 * Order matters: initList sets listView and starts the first refresh, and initListClick needs
	 * listView to be set already.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_personal);
		initToolBar();
		initList();
		initListClick();
	}

	/**
	 * Overridable so the single-pick subclass can return the tapped contact instead of opening its
	 * details.
	 */
	protected void initListClick() {
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < contactsList.size()) {
					Contacts contacts = contactsList.get(position);
					Intent data = new Intent(ContactPersonalActivity.this, PersonalInternalDetailActivity.class);
					// The whole Contacts object travels under the EXTRA_PHONE_NUMBER key, so the
					// detail screen must read it back from that key.
					data.putExtra(Intent.EXTRA_PHONE_NUMBER, contacts);
					startActivity(data);

				}
			}
		});
	}

	/**
	 * Builds a new list and adapter, shows the empty header, wires the listeners and then starts
	 * the first refresh; the select subclass calls this and then swaps in its own adapter over the
	 * same list.
	 */
	protected void initList() {
		contactsList = new ArrayList<Contacts>();
		mAdapter = new ContactPersonalAdapter(this, contactsList);
		listView = (RefreshLoadListView) findViewById(R.id.commen_contact_lv);
		nodataView = new NoDataView(this);
		updateNodata();
		listView.setAdapter(mAdapter);
		listView.setOnItemLongClickListener(listLongClick);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadingListener(onLoadingListener);
		//初始化数据
		refreshContacts();
	}

	/**
	 * Removing before adding keeps at most one copy of the no-data header, since this runs after
	 * every list change.
	 */
	protected void updateNodata() {
		if (contactsList == null || contactsList.size() == 0) {
			listView.removeHeaderView(nodataView);
			listView.addHeaderView(nodataView);
		} else {
			listView.removeHeaderView(nodataView);
		}
	}

	/**
	 * Only item 0 acts: it deletes the contact through ContactDataUpdate, drops it from the list,
	 * sends it to the delete endpoint and redraws.
	 */
	protected void popupDelete(final Contacts delete) {
		new AlertDialog.Builder(this)
				.setItems(new String[] { getString(R.string.remove_from_personal) },
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										ContactDataUpdate.getInstance().deletePersonalContact(delete);
										contactsList.remove(delete);
										deleteContacts(delete);
										notifylist();
										break;
									default:
										break;
								}
							}
						}).show();
	}

	/**
	 * Subclasses override this to refresh their own adapter as well, so list changes should go
	 * through here and not through the adapter directly.
	 */
	protected void notifylist() {
		mAdapter.notifyDataSetChanged();
		updateNodata();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.contact_type_psersonal));
		toolBar.left_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ToolBar.right_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_newpeople));
		ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactPersonalActivity.this, ContactAddPersonalActivity.class);
				startActivityForResult(intent, REQ_CODE_ADD_PERSONAL_CONTACT);
			}
		});
	}

	/**
	 * Only a RESULT_OK from the add screen is handled: the list returned under
	 * addedPersonalContact is appended locally, and each entry is sent to the save endpoint.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_CODE_ADD_PERSONAL_CONTACT:
					List<Contacts> newContacts = (List<Contacts>) data.getSerializableExtra("addedPersonalContact");
					contactsList.addAll(newContacts);
					addContacts(newContacts);
					notifylist();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets offset before building the request so a refresh always starts from the first page;
	 * setRefreshing also shows the indicator for the first load started by initList.
	 */
	private void refreshContacts() {
		GetPersonalContact getPersonalContact = new GetPersonalContact();
		getPersonalContact.setLength(CONTACT_LENGTH);
		offset = 0;
		getPersonalContact.setOffsetId(offset);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/contacts/getContactsPersonal",
				getPersonalContact, "GET", ProtocolType.GETPERSONALCONTACT, refreshResult);
		listView.setRefreshing();
	}

	/**
	 * Uses the offset left by the last successful page and does not reset it.
	 */
	private void loadMoreContacts() {
		GetPersonalContact getPersonalContact = new GetPersonalContact();
		getPersonalContact.setLength(CONTACT_LENGTH);
		getPersonalContact.setOffsetId(offset);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/contacts/getContactsPersonal",
				getPersonalContact, "GET", ProtocolType.GETPERSONALCONTACT, loadMoreResult);
	}

	/**
	 * Sends one save request per contact, so adding three contacts issues three requests, each
	 * answered to requestResult.
	 */
	protected void addContacts(List<Contacts> contacts) {
		for (Contacts cont : contacts) {
			PerContact per = new PerContact();
			per.setEmail(cont.getEmail());
			per.setName(cont.getName());
			per.setMobileNumber(cont.getMobileNumber());
			per.setPersonalId(cont.getPersonalId());
			HttpProtocolService.sendProtocol(
					PrefName.getServerUrl() + "/helper/contacts/saveContactsPersonal",
					cont, "GET", ProtocolType.BASE, requestResult);
		}
	}

	/**
	 * Sends one delete request for a contact that popupDelete has already removed from the local
	 * list.
	 */
	private void deleteContacts(Contacts cont) {
		PerContact per = new PerContact();
		per.setEmail(cont.getEmail());
		per.setName(cont.getName());
		per.setMobileNumber(cont.getMobileNumber());
		per.setPersonalId(cont.getPersonalId());
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/contacts/deleteContactsPersonal",
				cont, "GET", ProtocolType.BASE, requestResult);
	}

	// Plain holder for a personal contact's fields
	private static class PerContact {
		private String name;
		private String mobileNumber;
		private String email;
		private String personalId;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobileNumber() {
			return mobileNumber;
		}

		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPersonalId() {
			return personalId;
		}

		public void setPersonalId(String personalId) {
			this.personalId = personalId;
		}
	}
}
