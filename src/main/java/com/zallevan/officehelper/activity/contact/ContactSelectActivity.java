/*
 * Builds the multi-select contact tab: a search bar, a set of shortcut headers chosen by the
 * launching intent's action, and a tree list backed by a TreeSelectAdapter. Each check or uncheck
 * in the tree is wrapped in a Message and forwarded to ContactSelectTabActivity.doSelect, which
 * receives the selection. The header click listeners only switch the parent tab host to another
 * tab by tag, so this activity must run inside a ContactSelectTabActivity. The adapter is kept in
 * a public static field so other code can reach it, and it is cleared on destroy only while it is
 * still the instance this activity created.
 */
package com.zallevan.officehelper.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.TreeSelectAdapter;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;

import java.util.List;

/**
 * 通讯录多选页面
 */
public class ContactSelectActivity extends ContactBaseActivity {

	/**
	 * Shared across instances; onDestroy nulls it only when it still matches ownAdapter, so a
	 * newer instance's adapter is not wiped by an older one being destroyed.
	 */
	public static TreeSelectAdapter treeSelectAdapter;
	private TreeSelectAdapter ownAdapter;
	/**
	 * Bound to the looper of whichever thread first initializes this class, not to a particular
	 * activity instance.
	 */
	public static Handler deSelectHandler = new Handler(Looper.myLooper());

	private View.OnClickListener mySignClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ContactSelectTabActivity) getParent()).contactTabHost.setCurrentTabByTag("ContactMySignSelectActivity");
		}
	};

	/**
	 * Both callbacks send the same shape of message and differ only in the what code, so doSelect
	 * can tell an add from a removal.
	 */
	private TreeSelectAdapter.OnSelectChange onSelectChange = new TreeSelectAdapter.OnSelectChange() {

		@Override
		public void select(List<Contacts> contacts) {
			Message msg = new Message();
			msg.what = SelectHandler.SELECT_CONTACTS_LIST;
			msg.obj = contacts;
			ContactSelectTabActivity.doSelect(msg, ContactSelectActivity.this);
		}

		@Override
		public void remove(List<Contacts> contacts) {
			Message msg = new Message();
			msg.what = SelectHandler.REMOVE_CONTACTS_LIST;
			msg.obj = contacts;
			ContactSelectTabActivity.doSelect(msg, ContactSelectActivity.this);
		}
	};

	private View.OnClickListener generalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ContactSelectTabActivity) getParent()).contactTabHost.setCurrentTabByTag("ContactCommenSelectActivity");
		}
	};

	private View.OnClickListener meetingClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ContactSelectTabActivity) getParent()).contactTabHost.setCurrentTabByTag("ContactCommenMeetingSelectActivity");

		}
	};

	private View.OnClickListener personalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ContactSelectTabActivity) getParent()).contactTabHost.setCurrentTabByTag("ContactPersonalSelectActivity");
		}
	};

	private View.OnClickListener groupClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ContactSelectTabActivity) getParent()).contactTabHost.setCurrentTabByTag("ContactOnlineSelectActivity");
		}
	};

	private View.OnClickListener shareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ContactSelectTabActivity) getParent()).contactTabHost.setCurrentTabByTag("CalenderShareActivity");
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
		ContactSearchSelectFragment csf = new ContactSearchSelectFragment();
		addSearchBar(csf);

		// The general header is hidden for the my-sign flow and whenever the tab activity's
		// isCommen flag is set.
		if (!"action.from.mysign".equals(getIntent().getAction()) && !ContactSelectTabActivity.isCommen) {
			addGeneralHeader(generalClick);
		}

		// Only one branch adds headers, chosen by action. For example, action.from.main with
		// isShare true and isCommen false ends up with general, personal, group and share headers.
		if ("action.selectByMeeting".equals(getIntent().getAction())) {
			addMeetingHeader(meetingClick);
		} else if ("action.from.mysign".equals(getIntent().getAction())) {
			addMySignHeader(mySignClick);
		} else if ("action.selectByCaas".equals(getIntent().getAction())) {
			addPersonalHeader(personalClick);
		} else if ("action.from.main".equals(getIntent().getAction()))  {
			addPersonalHeader(personalClick);
			addGroupHeader(groupClick);
			if (ContactSelectTabActivity.isShare) {
				addShareHeader(shareClick);
			}
		} else {
			if (ContactSelectTabActivity.isShare) {
				addShareHeader(shareClick);
			}
		}
		treeSelectAdapter = new TreeSelectAdapter(this, onSelectChange, getIntent().getAction());
		// Remembers this instance's adapter so onDestroy can tell whether the static field was
		// since replaced.
		ownAdapter = treeSelectAdapter;
		initContactList(treeSelectAdapter);
	}

	@Override
	protected void refreshContactList() {
		// The admin views are set only when both exist; otherwise the admin lookup is skipped.
		if (adminViewName != null && adminViewPhone != null) {
			Contacts admin = ContactDataUpdate.getInstance().getAdminContact();
			adminViewName.setText(admin.getName());
			adminViewPhone.setText(admin.getIpPhone());
		}
		// The static adapter may already be null after onDestroy, so the refresh is skipped in
		// that case.
		if (null != treeSelectAdapter) {
			// New nodes go in first, then the list redraws, then the selection marks are
			// re-applied to the fresh rows before the pull-to-refresh indicator is closed.
			treeSelectAdapter.setNodes(contactNode);
			treeSelectAdapter.notifyDataSetChanged();
			treeSelectAdapter.updateSelectStatus();
			contactListView.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		// Re-applies selection status each time this tab returns to the foreground, before the
		// base class resumes.
		treeSelectAdapter.updateSelectStatus();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (treeSelectAdapter == ownAdapter) {
			treeSelectAdapter = null;
		}
		super.onDestroy();
	}

}
