/*
 * Lists the current user's meeting attendees for picking, loading them from the server's
 * queryMyFcUser endpoint into a static list shown with pull-to-refresh and an empty-state view. A
 * click opens a detail screen: AD-type contacts open ContactDetialActivity by id, and all other
 * contacts open PersonalInternalDetailActivity with the whole Contacts object. Select and unselect
 * events from the adapter are passed as Messages to the parent ContactSelectTabActivity's
 * selectHandler, and the parent can clear a check through the static deSelectContact. The code
 * casts getParent to ContactSelectTabActivity, so this screen must run inside that tab host.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.ContactCommenSelectAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.MeetingFcUserResult;
import com.zallevan.officehelper.protocol.send.GetMeetingFcUser;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 会议选择常用联系人界面
 * 
 */
public class ContactCommenMeetingSelectActivity extends BaseActivityWithPattern {
	/**
	 * Empty-state view; it must exist before initList passes it to setEmptyView.
	 */
	private View nodataView;
	/**
	 * Static so that deSelectContact can refresh it without an instance; onDestroy clears it.
	 */
	private static ContactCommenSelectAdapter mAdapter;
	/**
	 * Records the adapter this instance created, so that destroying an older instance does not
	 * null out a newer instance's adapter.
	 */
	private ContactCommenSelectAdapter ownAdapter;
	private PullToRefreshListView listView;
	/**
	 * Static so that deSelectContact can reach it; initList replaces it with a fresh list for each
	 * instance.
	 */
	private static List<Contacts> contactsList = new ArrayList<Contacts>();
	/**
	 * Bound to the looper of the thread that initialises this class.
	 */
	public static Handler deSelectHandler = new Handler(Looper.myLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		nodataView = new NoDataView(ContactCommenMeetingSelectActivity.this);
		initToolBar();
		initList();
		initListClick();
		// Runs the first load only after the list and its listeners exist.
		updateOnlineData();
	}

	/**
	 * 列表点击监听,点击查看联系人详情
	 */
	protected void initListClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position is shifted past the list's header rows; out-of-range positions are ignored.
				int index = position - listView.getRefreshableView().getHeaderViewsCount();
				// Subtracting the header count turns a list position into a contactsList index;
				// positions outside the list are ignored.
				if (index >= 0 && index < contactsList.size()) {
					Contacts contacts = contactsList.get(index);
					if (contacts != null) {
						if (contacts.isAdType()) {
							Intent intent = new Intent(ContactCommenMeetingSelectActivity.this, ContactDetialActivity.class);
							intent.putExtra("userId", contacts.getId());
							startActivity(intent);
						} else if (!contacts.isAdType()) {
							Intent data = new Intent(ContactCommenMeetingSelectActivity.this, PersonalInternalDetailActivity.class);
							data.putExtra(Intent.EXTRA_PHONE_NUMBER, contacts);
							startActivity(data);
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化相关
	 */
	private void initList() {
		contactsList = new ArrayList<Contacts>();
		// Passes the launching intent's action through to the adapter.
		mAdapter = new ContactCommenSelectAdapter(ContactCommenMeetingSelectActivity.this, contactsList, onSelectChange, getIntent().getAction());
		ownAdapter = mAdapter;
		listView = (PullToRefreshListView) findViewById(R.id.enterprise_contact_lv);
		listView.setAdapter(mAdapter);
		listView.setOnRefreshListener(onRefresh);
		listView.setEmptyView(nodataView);
	}

	/**
	 * 初始化标题栏
	 */
	private void initToolBar() {
		ToolBar tBar = new ToolBar(this);
		tBar.setToolbarCentreText(getString(R.string.contact_type_attend));
		tBar.left_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnContactSelectActivity();
			}
		});
	}

	/**
	 * 刷新参会人员列表
	 */
	private void updateOnlineData() {
		// Shows the refresh indicator; every branch of onlineResult hides it again.
		listView.setRefreshing();
		GetMeetingFcUser currMeeting = new GetMeetingFcUser();
		sendRequest(PrefName.getServerUrl() + "/helper/meeting/queryMyFcUser", currMeeting, "GET", ProtocolType.GETFCUSER, onlineResult);
	}

	/**
	 * 刷新参会人员列表后的回调
	 */
	private RequestResult onlineResult = new RequestResult() {
		@Override
		public void onSuccess(Object protocol) {
			MeetingFcUserResult result = (MeetingFcUserResult) protocol;
			List<Contacts> newList = result.getFcUser().getContactsList();
			// Replaces the contents in place, so the adapter keeps the same list object.
			contactsList.clear();
			contactsList.addAll(newList);
			listView.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(CharSequence message) {
			// Both failure paths also end the refresh, so the indicator does not keep spinning.
			Util.sendToast(message);
			listView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			Util.print(message);
			listView.onRefreshComplete();
		}
	};

	/** 刷新监听 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			updateOnlineData();
		}
	};

	/** 将当前用户排除在外 */
	@SuppressWarnings({ "rawtypes" })
	protected List<Contacts> removeCurrentUser(List<Contacts> newList) {
		// Removes entries whose id matches the current user, using the iterator so removal during
		// the loop is allowed; it changes and returns the same list.
		String currUserId = PrefName.getCurrUserId();
		Contacts contact;
		for (Iterator iterator = newList.iterator(); iterator.hasNext();) {
			contact = (Contacts) iterator.next();
			if (currUserId.equals(contact.getId())) {
				iterator.remove();
			}

		}
		return newList;
	}

	/**
	 * 跳回选择联系人Activity
	 */
	protected void returnContactSelectActivity() {
		((ContactSelectTabActivity) getParent()).contactTabHost.setCurrentTabByTag("ContactSelectTabActivity");
	}

	/** 返回键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and switches the parent tab host back to the selection tab.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnContactSelectActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 反选选择看列表中的某选中项
	 * 
	 * @param contacts
	 */
	public static void deSelectContact(Contacts contacts) {
		// Matches by id when the entry has a non-blank id and falls back to fcId otherwise; only
		// the first match is unchecked.
		if (contactsList != null) {
			for (Iterator<Contacts> iterator = contactsList.iterator(); iterator.hasNext();) {
				Contacts cont = iterator.next();
				if (StringUtil.isNotBlank(cont.getId())) {
					if (cont.getId().equals(contacts.getId())) {
						cont.setSelect(false);
						// The adapter can be null once the owning screen has been destroyed.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				} else {
					if (cont.getFcId() == contacts.getFcId()) {
						cont.setSelect(false);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static adapter only if it is still this instance's own.
		if (mAdapter == ownAdapter) {
			mAdapter = null;
		}
		super.onDestroy();
	}

	/** 选中状态改变监听 */
	private ContactCommenSelectAdapter.OnSelectChange onSelectChange = new ContactCommenSelectAdapter.OnSelectChange() {
		@Override
		public void select(Contacts contacts) {
			// Calls handleMessage directly, so the parent processes the selection at once on this
			// thread instead of queuing it.
			Message msg = new Message();
			msg.what = SelectHandler.SELECT_CONTACTS;
			msg.obj = contacts;
			((ContactSelectTabActivity) getParent()).selectHandler.handleMessage(msg);
		}

		@Override
		public void remove(Contacts contacts) {
			Message msg = new Message();
			msg.what = SelectHandler.REMOVE_CONTACTS;
			msg.obj = contacts;
			((ContactSelectTabActivity) getParent()).selectHandler.handleMessage(msg);
		}
	};
}
