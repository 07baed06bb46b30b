/*
 * Shows the user's favourite contacts in a pull-to-refresh list, built by merging the server's
 * favourites with up to COMMEN_CONTACT_COUNT locally stored ones, then marking each contact online
 * or offline and re-sorting. The contact list and adapter are static and shared with subclasses,
 * which change the screen's behaviour by overriding createAdapter, onContactItemClick and
 * returnContactSelectActivity. The title bar's right button opens the contact picker; contacts
 * picked there are joined into a semicolon-separated id string and sent to the server, and a
 * successful reply reloads the list. Loading runs as a chain: getListData, then updateList, then
 * updateOnlineData, then reOnlineView.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.ContactFavoriteAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.CommenContacts;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.OnlineUserResult;
import com.zallevan.officehelper.protocol.send.AddCommenContact;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 常用联系人主界面
 * 
 */
public class ContactCommenActivity extends BaseActivityWithPattern {
	/** 跳转到联系人详细 */
	public static final int REQUEST_CODE_MODIFY_COMMEN_CONTACT = 10;

	/** 最大数量 */
	public static final int COMMEN_CONTACT_COUNT = 20;

	/**
	 * Shared local contact store; getListData reads up to COMMEN_CONTACT_COUNT favourites from it.
	 */
	private ContactDataUpdate mContactDataUpdate;

	/**
	 * Static, so every instance and subclass works on one list; the adapter wraps this same
	 * object, so it is only ever changed in place (clear/addAll/sort), never reassigned.
	 */
	protected static List<Contacts> mContactList = new ArrayList<Contacts>();

	/**
	 * Semicolon-separated ids built in onActivityResult and sent by addCommen.
	 */
	private String userIds = "";

	/**
	 * Used to stop the logged-in user from being added to their own favourites; empty when no id
	 * is stored.
	 */
	private String loginUserId = "";

	/**
	 * Users reported online by the last online query; until a reply arrives it is empty and
	 * isOnLine marks everyone offline (2).
	 */
	List<Contacts> newList = new ArrayList<Contacts>();

	/** 收藏联系人的listview */
	protected PullToRefreshListView contactListView;

	/** 收藏联系人的adapter */
	protected static ContactFavoriteAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_commen);
		loginUserId = mSharedPreferences.getString("userid", "");
		mContactDataUpdate = ContactDataUpdate.getInstance();
		// Drops entries left in the static list by an earlier screen before the new load.
		if (mContactList != null) {
			mContactList.clear();
		}
		// 初始化标题栏
		initTitleBar();
		// 初始化list
		initList();
		// Must follow initList, because getListData uses contactListView and mAdapter.
		getListData();
	}

	/**
	 * Receives an index into mContactList, already adjusted by the click listener.
	 */
	protected void onContactItemClick(int position) {
		Intent intent = new Intent(this, ContactDetialActivity.class);
		intent.putExtra("userId", mContactList.get(position).getId());
		startActivityForResult(intent, REQUEST_CODE_MODIFY_COMMEN_CONTACT);
	}

	/**
	 * 初始化标题栏数据
	 */
	private void initTitleBar() {
		ToolBar tBar = new ToolBar(this);
		tBar.setToolbarCentreText(getString(R.string.contact_type_favorite));
		tBar.showRightButton();
		tBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
		// The left button behaves the same as the back key.
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnContactSelectActivity();
			}
		});
		ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactCommenActivity.this, ContactSelectTabActivity.class);
				intent.putExtra("isCommen", true);
				intent.setAction("selectContactsList");
				// Request code 2 is handled in onActivityResult, which reads the
				// "selectContactsList" extra.
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 初始化收藏联系人的列表
	 */
	private void initList() {
		contactListView = (PullToRefreshListView) findViewById(R.id.commen_contact_lv);
		// 刷新监听
		contactListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getListData();
			}
		});
		// 列表点击事件
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count one row before the first contact, so position 1 maps to
				// index 0; positions outside the list are ignored.
				if (position - 1 >= 0 && position - 1 < mContactList.size()) {
					onContactItemClick(position - 1);
				}
			}
		});
		mAdapter = createAdapter();
		contactListView.setAdapter(mAdapter);
	}

	/**
	 * Default adapter over the shared list; subclasses return their own adapter here.
	 */
	protected ContactFavoriteAdapter createAdapter() {
		return new ContactFavoriteAdapter(this, mContactList);
	}

	/** 获取常用列表数据 */
	private void getListData() {
		// Shows the refresh indicator; updateList hides it once data has arrived.
		contactListView.setRefreshing();
		CommenContacts commenContacts = new CommenContacts();
		commenContacts.getCommenList(new CommenContacts.OnCommenListLoad() {

			@Override
			public void onLoad(List<Contacts> listFromServer) {
				List<Contacts> listFromLocal = mContactDataUpdate.getCommenContacts(COMMEN_CONTACT_COUNT);
				// The merged result replaces the list contents in place, so the adapter's
				// reference stays valid.
				List<Contacts> merged = CommenContacts.mergeCommenContacts(listFromServer, listFromLocal);
				mContactList.clear();
				mAdapter.setLine(true);
				mContactList.addAll(merged);
				// The adapter is notified later, in reOnlineView, once online status is known.
				updateList();
			}
		});
	}

	/** 刷新列表数据 */
	private void updateList() {
		mAdapter.setLine(true);
		contactListView.onRefreshComplete();
		// The online query runs only when there is at least one contact.
		if (mContactList != null && mContactList.size() > 0) {
			updateOnlineData();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and super.onActivityResult is reached only in that case.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// 联系人详细页面返回
			case REQUEST_CODE_MODIFY_COMMEN_CONTACT:
				// 刷新整个列表
				getListData();
				break;
			// 选择联系人页,选择好联系人后返回
			case 2:
				@SuppressWarnings("unchecked")
				List<Contacts> selectContactList = (List<Contacts>) data.getExtras().getSerializable("selectContactsList");
				StringBuffer sf = new StringBuffer();
				// Skips the user's own id and ids already in the list, and clears each picked
				// contact's select flag; for picks A, B and self where A is already present, sf
				// becomes "B;".
				for (int i = 0; i < selectContactList.size(); i++) {
					String userId = selectContactList.get(i).getId();
					if (!userId.equals(loginUserId) && !isRepeatUser(userId)) {
						sf.append(userId).append(";");
					}
					selectContactList.get(i).setSelect(false);
				}
				if (StringUtil.isNotBlank(sf.toString())) {
					userIds = sf.substring(0, sf.length());
					Util.print(selectContactList.toString());
					if (StringUtil.isNotBlank(userIds)) {
						addCommen();// 增加收藏
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * 增加收藏联系人
	 */
	private void addCommen() {
		AddCommenContact addCommenContact = new AddCommenContact();
		addCommenContact.setUserId(userIds);
		// GET request that saves the collected ids as favourites; requestResult handles the reply.
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/contacts/saveContactsCommonly", addCommenContact, "GET", ProtocolType.BASE, requestResult);
	}

	/**
	 * Success reloads the whole list so the new favourites appear; a failure shows the server's
	 * message, and an error shows a fixed failure text.
	 */
	private RequestResult requestResult = new RequestResult() {
		@Override
		public void onSuccess(Object protocol) {
			getListData();
		}

		@Override
		public void onFailure(CharSequence message) {
			Util.sendToast(message);
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			Util.sendToast(R.string.add_commen_failed);
		}
	};

	/**
	 * Linear scan of the current list by id.
	 */
	private boolean isRepeatUser(String userid) {
		for (int j = 0; j < mContactList.size(); j++) {
			if (mContactList.get(j).getId().equals(userid)) {
				return true;
			}
		}
		return false;
	}

	/** 更新在线状态 */
	private void updateOnlineData() {
		// Sends no request body; onlineResult receives the online user list.
		sendRequest(PrefName.getServerUrl() + "/helper/online/getOnlineUser", null, "GET", ProtocolType.GETONLINEUSER, onlineResult);
	}

	private RequestResult onlineResult = new RequestResult() {
		@Override
		public void onSuccess(Object protocol) {
			OnlineUserResult onlineUserResult = (OnlineUserResult) protocol;
			// Replaces the online list that isOnLine checks against.
			newList = onlineUserResult.getContactsList();
			reOnlineView();
		}

		@Override
		public void onFailure(CharSequence message) {
		}

		@Override
		public void OnErrorResult(CharSequence message) {

		}
	};

	@SuppressWarnings("unchecked")
	private void reOnlineView() {
		if (mContactList != null && mContactList.size() > 0) {
			for (Contacts contacts : mContactList) {
				// Stores 1 for online and 2 for offline.
				contacts.setIsOnline(isOnLine(contacts.getId()));
			}
			// Compares the marks as strings, so "1" sorts before "2" and online contacts come
			// first; Collections.sort is stable, so the merged order is kept within each group.
			Collections.sort(mContactList, new Comparator() {
				public int compare(Object item, Object item1) {
					Contacts map = (Contacts) item;
					Contacts map1 = (Contacts) item1;
					int flag = String.valueOf(map.getIsOnline()).compareTo(String.valueOf(map1.getIsOnline()));
					if (flag == 0) {
						flag = String.valueOf(map.getIsOnline()).compareTo(String.valueOf(map1.getIsOnline()));
					}
					return flag;
				}
			});
			mAdapter.setLine(true);
			mAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * 返回1表示在线,2表示不在线
	 */
	private int isOnLine(String userid) {
		// Defaults to offline and switches to 1 on the first id match in newList.
		int mark = 2;
		if (newList != null && newList.size() > 0) {
			for (Contacts contacts : newList) {

				if (userid.equals(contacts.getId())) {
					mark = 1;
					break;
				}
			}
		}
		return mark;
	}

	/**
	 * 返回选择联系人页面
	 */
	protected void returnContactSelectActivity() {
		// Delegates navigation back to ContactSelectTabActivity.
		ContactSelectTabActivity.returnMainContact(this);
	}

	/** 按返回键返回选择联系人页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key returns to the selection screen and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnContactSelectActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
