/*
 * Runs a contact picker whose tabs are child activities, each started with the caller's intent
 * action, that all add to and remove from one static list of chosen contacts. Child tabs reach
 * this host through getParent(): doSelect passes a Message to the SelectHandler, and
 * returnMainContact switches back to the first tab. Each change through selectContacts,
 * selectContactsList, removeContacts, clearContacts or a strip tap then refreshes the ID cache,
 * the horizontal strip, the confirm caption and the strip's visibility. Confirm opens an action
 * dialog, goes to chat or group creation, or returns a copy of the list, and onDestroy empties the
 * static list.
 */
package com.zallevan.officehelper.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.calendar.CalenderShareActivity;
import com.zallevan.officehelper.activity.calendar.NewScheduleActivity;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.MessageGroupActivity;
import com.zallevan.officehelper.activity.mysign.ContactMySignCommenSelectActivity;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.adapter.ContactSelectGridAdapter;
import com.zallevan.officehelper.base.BaseTabActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.HorizontalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择联系人TabActivity
 */
public class ContactSelectTabActivity extends BaseTabActivityWithPattern {
	/** 从主界面进入 **/
	public static final String ACTION_FROM_MAIN = "action.from.main";
	/** 从联系人MySign进入 **/
	public static final String ACTION_FROM_MYSIGN = "action.from.mysign";
	/** 从联系人跟进进入 **/
	public static final String ACTION_SELECT_BY_FOLLOW = "action.selectByFollow";
	
	/**
	 * Like the other action strings, a caller sets this as the intent action and the add*Tab
	 * methods pass it on to the tabs, except the share tab.
	 */
	public static final String ACTION_SELECT_BY_MEETING = "action.selectByMeeting";
	public static final String ACTION_SELECT_BY_CAAS = "action.selectByCaas";
	/** 选择联系人数据 **/
	public static final String EXT_SELECT_CONTACTS_LIST = "selectContactsList";
	/** 为true时不显示常用分组Tab，默认显示 **/
	public static boolean isCommen = false;
	/**
	 * Handles the Messages that doSelect forwards from child tabs; it is public because the static
	 * doSelect reaches it through the parent instance.
	 */
	public SelectHandler selectHandler;
	/**
	 * Set from the "isShare" extra in onCreate; when true a calendar share tab is added after the
	 * other tabs.
	 */
	public static boolean isShare = false;
	public TabHost contactTabHost;
	private Button selectConfirmBtn;
	// 已选择联系人列表 ID
	private List<String> selectContactsIds = new ArrayList<String>();
	// 已选择联系人列表
	public static List<Contacts> selectContactList;
	/**
	 * Strip of chosen contacts; displaySelectRl keeps it visible only while the list is non-empty.
	 */
	private RelativeLayout selectRl;
	/**
	 * Length in milliseconds of the slide-in and slide-out animations of the strip.
	 */
	private static final int SELECT_SHOW_ANIMI_DURING = 300;
	private ContactSelectGridAdapter hListAdapter;
	private HorizontalListView hListView;
	/**
	 * Set from the "isGroup" extra; when true the confirm button calls startCreatGroup instead of
	 * returning a result.
	 */
	private boolean isGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list must be set before initSelectLayout, because the adapter binds to it and the
		// caption reads its size. The all-contacts tab is added first and carries the tag that the
		// back key returns to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_select_tab);
		contactTabHost = getTabHost();
		selectHandler = new SelectHandler(this);
		// 处理已选择联系人需要显示的列表
		selectContactList = (List<Contacts>) getIntent().getSerializableExtra(EXT_SELECT_CONTACTS_LIST);
		// The extra is null when the caller passes no preselection; an empty list lets later
		// size() calls and loops run without null checks.
		if (selectContactList == null) {
			selectContactList = new ArrayList<Contacts>();
		}
		try {
			isCommen = getIntent().getBooleanExtra("isCommen", false);
			isGroup = getIntent().getBooleanExtra("isGroup", false);
			isShare = getIntent().getBooleanExtra("isShare", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initSelectLayout();
		generalIdStr();
		// 添加所有联系人TAB
		addContactTab();
		// 添加联系人分组TAB
		if (!isCommen) {
			addCommenTab();
		}
		addMeetingCommenTab();
		// 我的签到Tab
		addMySignCommenTab();
		// 添加个人分组TAB
		addPersonalTab();
		// 添加群组TAB
		addGroupTab();
		if (isShare) {
			addShareCommenTab();
		}
		initSelectLayout();

	}

	// 添加我的签到Tab
	private void addMySignCommenTab() {

		TabSpec contactTab;
		Intent ContacIntent;

		// The tag identifies the tab for setCurrentTabByTag, and the null indicator leaves the tab
		// without a title or icon.
		contactTab = contactTabHost.newTabSpec("ContactMySignSelectActivity");
		contactTab.setIndicator(null, null);
		ContacIntent = new Intent(this, ContactMySignCommenSelectActivity.class);
		// Passing on the caller's action lets the child tab act in the same entry mode as this
		// host.
		ContacIntent.setAction(getIntent().getAction());
		contactTab.setContent(ContacIntent);
		contactTabHost.addTab(contactTab);

	}
	/** 根据已选联系人生成ID列表 **/
	private void generalIdStr() {
		// The cache is rebuilt from scratch, so this must run after every change to
		// selectContactList, or isContactsDuplate would test stale IDs.
		selectContactsIds.clear();
		for (Contacts contacts : selectContactList) {
			selectContactsIds.add(contacts.getId());
		}
	}

	/**
	 * 过滤掉已选择的联系人，按联系人ID比较
	 */
	private List<Contacts> filterDuplacatContacts(List<Contacts> contactsList) {
		// Matches are collected first and removed after the loop, because removing inside a
		// for-each over the same list would throw ConcurrentModificationException. The list passed
		// in is changed in place and returned.
		List<Contacts> deleteList = new ArrayList<Contacts>();
		for (Contacts cont : contactsList) {
			if (selectContactsIds.contains(cont.getId())) {
				deleteList.add(cont);
			}
		}
		contactsList.removeAll(deleteList);
		return contactsList;
	}

	// 重复选择判断，从选中名单里面过滤
	private boolean isContactsDuplate(Contacts contacts) {
		// The answer is only as current as the last generalIdStr call.
		return selectContactsIds.contains(contacts.getId());
	}

	/**
	 * Binds the strip to selectContactList; with three preselected contacts the strip slides in
	 * and the button reads the OK caption followed by "(3)".
	 */
	private void initSelectLayout() {
		selectRl = (RelativeLayout) findViewById(R.id.contact_select_tab_selected_rl);
		hListView = (HorizontalListView) findViewById(R.id.contact_select_lv);
		hListAdapter = new ContactSelectGridAdapter(this);
		hListAdapter.setContactsList(selectContactList);
		hListView.setAdapter(hListAdapter);
		hListView.setOnItemClickListener(selectContactsItemClick);
		// 确定按钮
		selectConfirmBtn = (Button) findViewById(R.id.contact_select_tab_select_bt);
		selectConfirmBtn.setOnClickListener(selectConfirm);
		displaySelectRl();
		updateSelectBtnCaption();
	}

	// 添加所有联系人TAB
	private void addContactTab() {
		TabSpec contactTab;
		Intent ContacIntent;

		// This tag equals this class's simple name, which onKeyDown and returnMainContact use to
		// come back to this tab.
		contactTab = contactTabHost.newTabSpec("ContactSelectTabActivity");
		contactTab.setIndicator(null, null);
		ContacIntent = new Intent(this, ContactSelectActivity.class);
		ContacIntent.setAction(getIntent().getAction());
		contactTab.setContent(ContacIntent);
		contactTabHost.addTab(contactTab);

	}

	protected void popupNewDialog() {
		// The index of the tapped item picks the action: 0 opens a new reminder, 1 and 2 need
		// AppManager.isCaasActive() and otherwise only show a toast, 3 opens SMS and 4 opens mail.
		// Each action receives the whole chosen list.
		new AlertDialog.Builder(this).setItems(getResources().getStringArray(R.array.contact_caas_alert_types), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				switch (which) {
				case 0:
					// 新建提醒
					intent.setClass(ContactSelectTabActivity.this, NewScheduleActivity.class);
					intent.putExtra("ext.caller_contacts", (Serializable) selectContactList);
					intent.putExtra("textMsg", "");
					startActivity(intent);
					break;
				case 1:
					// 紧急通知
					if (!AppManager.isCaasActive()) {
						Util.sendToast(R.string.function_not_active);
						// This break leaves the switch before any activity is started.
						break;
					}
					intent.setClass(ContactSelectTabActivity.this, NewVoiceNoticeActivity.class);
					intent.putExtra("callerContacts", (Serializable) selectContactList);
					startActivity(intent);
					break;
				case 2: // 多人通话
					if (!AppManager.isCaasActive()) {
						Util.sendToast(R.string.function_not_active);
						break;
					}
					intent.setClass(ContactSelectTabActivity.this, NewMultiCallActivity.class);
					intent.putExtra("callerContacts", (Serializable) selectContactList);
					startActivity(intent);
					break;
				case 3: // 短信
					PhoneUtil.sendSms(ContactSelectTabActivity.this, getMemberMobiles(selectContactList), "");
					break;
				case 4: // 邮件
					MailUtil.sendMailTo(ContactSelectTabActivity.this, getMemberMails(selectContactList), "");
					break;
				default:
					break;
				}
			}

			/**
			 * 获取手机号
			 */
			private String getMemberMobiles(List<Contacts> contacts) {
				// Each number is prefixed with PhoneUtil.splite and the first character is then
				// dropped, so with separator s, numbers A and B give "sAsB" and then "AsB". A null
				// or empty list returns null, because an empty buffer fails the length check.
				String mobiles = null;
				if (contacts != null) {
					StringBuffer sb = new StringBuffer();
					for (Contacts cont : contacts) {
						sb.append(PhoneUtil.splite).append(cont.getMobileNumber());
					}
					if (sb.length() > 1) {
						mobiles = sb.substring(1);
					}
				}
				return mobiles;
			}

			/**
			 * 获取邮箱列表
			 */
			private String[] getMemberMails(List<Contacts> contacts) {
				// The array has one slot per contact, in list order, holding whatever getEmail
				// returns; a null list gives null.
				String[] mails = null;
				if (contacts != null) {
					mails = new String[contacts.size()];
					for (int i = 0; i < mails.length; i++) {
						mails[i] = contacts.get(i).getEmail();
					}
				}
				return mails;
			}
		}).show();
	}

	// 添加常用分组TAB
	private void addCommenTab() {

		TabSpec contactTab;
		Intent ContacIntent;

		// Added only when the caller did not set "isCommen" to true.
		contactTab = contactTabHost.newTabSpec("ContactCommenSelectActivity");
		contactTab.setIndicator(null, null);
		ContacIntent = new Intent(this, ContactCommenSelectActivity.class);
		ContacIntent.setAction(getIntent().getAction());
		contactTab.setContent(ContacIntent);
		contactTabHost.addTab(contactTab);

	}

	// 添加会议常用分组TAB
	private void addMeetingCommenTab() {

		TabSpec contactTab;
		Intent ContacIntent;

		contactTab = contactTabHost.newTabSpec("ContactCommenMeetingSelectActivity");
		contactTab.setIndicator(null, null);
		ContacIntent = new Intent(this, ContactCommenMeetingSelectActivity.class);
		ContacIntent.setAction(getIntent().getAction());
		contactTab.setContent(ContacIntent);
		contactTabHost.addTab(contactTab);

	}

	// 添加个人分组TAB
	private void addPersonalTab() {

		TabSpec contactTab;
		Intent ContacIntent;

		contactTab = contactTabHost.newTabSpec("ContactPersonalSelectActivity");
		contactTab.setIndicator(null, null);
		// The personal tab runs ContactImportActivity with "flag" set to true, the same extra that
		// the personal header in ContactViewActivity passes.
		ContacIntent = new Intent(this, ContactImportActivity.class);
		ContacIntent.putExtra("flag", true);
		ContacIntent.setAction(getIntent().getAction());
		contactTab.setContent(ContacIntent);
		contactTabHost.addTab(contactTab);

	}

	private void addGroupTab() {

		TabSpec contactTab;
		Intent ContacIntent;

		contactTab = contactTabHost.newTabSpec("ContactOnlineSelectActivity");
		contactTab.setIndicator(null, null);
		ContacIntent = new Intent(this, MessageGroupActivity.class);
		ContacIntent.setAction(getIntent().getAction());
		contactTab.setContent(ContacIntent);
		contactTabHost.addTab(contactTab);

	}

	private void addShareCommenTab() {

		TabSpec contactTab;
		Intent ContacIntent;

		contactTab = contactTabHost.newTabSpec("CalenderShareActivity");
		contactTab.setIndicator(null, null);
		// Unlike the other tabs, this intent is not given the caller's action.
		ContacIntent = new Intent(this, CalenderShareActivity.class);
		contactTab.setContent(ContacIntent);
		contactTabHost.addTab(contactTab);

	}

	public void selectContacts(Contacts contact) {
		// A contact whose ID is already chosen is ignored, but displaySelectRl still runs. Calling
		// generalIdStr right after the add makes the next duplicate check see the new ID, and
		// setSelection with the list size scrolls the strip to its end.
		Util.print("select user id: " + contact.getId());
		if (!isContactsDuplate(contact)) {
			selectContactList.add(contact);
			generalIdStr();
			refreshHSelectList();
			updateSelectBtnCaption();
			hListView.setSelection(selectContactList.size());
		}
		displaySelectRl();
	}

	public void selectContactsList(List<Contacts> contactList) {
		// A null list does nothing. The ID cache is only rebuilt after the loop, so each contact
		// is checked against the IDs chosen before this call.
		if (contactList != null) {
			for (Contacts contact : contactList) {
				if (!isContactsDuplate(contact)) {
					selectContactList.add(contact);
				}
			}
			generalIdStr();
			refreshHSelectList();
			updateSelectBtnCaption();
			hListView.setSelection(selectContactList.size());
			displaySelectRl();
		}
	}

	public void removeContacts(Contacts contact) {
		// Both branches match by getId; the AD type only changes which ID is logged. Only the
		// first match is removed, and the break after remove stops the for-each before it can
		// throw ConcurrentModificationException.
		if (contact != null) {
			String contactId = contact.getId();
			if (!contact.isAdType()) {
				Util.print("remove user id: " + contact.getFcId());
				for (Contacts contacts : selectContactList) {
					if (contactId.equals(contacts.getId())) {
						selectContactList.remove(contacts);
						selectContactsIds.remove(contactId);
						break;
					}
				}
			} else {
				Util.print("remove user id: " + contact.getId());
				for (Contacts contacts : selectContactList) {
					if (contactId.equals(contacts.getId())) {
						selectContactList.remove(contacts);

						selectContactsIds.remove(contactId);
						break;
					}
				}
			}
			refreshHSelectList();
			generalIdStr();
			updateSelectBtnCaption();
			displaySelectRl();
		}
	}

	public void removeContactsList(List<Contacts> contactList) {
		// Entries that are not AD type are matched by getFcId, AD entries by getId, and one match
		// is removed for each contact passed in. Here the ID cache is updated only by the
		// generalIdStr call after the loop.
		if (contactList != null) {
			for (Contacts contact : contactList) {
				String contactId = contact.getId();
				if (!contact.isAdType()) {
					Util.print("remove user id: " + contact.getFcId());
					for (Contacts contacts : selectContactList) {
						if (contacts.getFcId() == contact.getFcId()) {
							selectContactList.remove(contacts);
							break;
						}
					}
				} else {
					Util.print("remove user id: " + contact.getId());
					for (Contacts contacts : selectContactList) {
						if (contactId.equals(contacts.getId())) {
							selectContactList.remove(contacts);
							break;
						}
					}
				}
			}
			refreshHSelectList();
			generalIdStr();
			updateSelectBtnCaption();
			displaySelectRl();
		}
	}

	private void displaySelectRl() {
		// Acts only when the state changes: it hides the strip when the list becomes empty and
		// shows it when it becomes non-empty, so the animation is not replayed on every update.
		if ((selectContactList == null || selectContactList.size() == 0) && selectRl.isShown()) {
			hideSelectRl();
		} else if (selectContactList != null && selectContactList.size() != 0 && !selectRl.isShown()) {
			showSelectRl();
		}
	}

	private void showSelectRl() {
		// Slides up from an offset of the strip's measured height down to 0; VISIBLE is set only
		// when the animation ends.
		TranslateAnimation animation = new TranslateAnimation(0, 0, selectRl.getMeasuredHeight(), 0);
		animation.setDuration(SELECT_SHOW_ANIMI_DURING);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				selectRl.setVisibility(View.VISIBLE);
			}
		});
		selectRl.startAnimation(animation);
	}

	private void hideSelectRl() {
		// The strip is set to GONE first, then the slide-down animation runs on it.
		selectRl.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, selectRl.getMeasuredHeight());
		animation.setDuration(SELECT_SHOW_ANIMI_DURING);
		selectRl.startAnimation(animation);
	}

	public void clearContacts() {
		selectContactList.clear();
		generalIdStr();
		refreshHSelectList();
		updateSelectBtnCaption();
		displaySelectRl();
	}

	private void refreshHSelectList() {
		// Passes the list to the adapter again before notifying, so the adapter shows the current
		// entries.
		hListAdapter.setContactsList(selectContactList);
		hListAdapter.notifyDataSetChanged();
	}

	private void updateSelectBtnCaption() {
		String captionStr = getString(R.string.alert_ok_button_caption);

		// With two contacts chosen this reads the OK caption followed by "(2)".
		selectConfirmBtn.setText(captionStr + "(" + selectContactList.size() + ")");
	}

	private View.OnClickListener selectConfirm = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 这里去实现选择人员回送
			if (ACTION_FROM_MAIN.equals(getIntent().getAction())) {
				popupNewDialog();
			} else if (isGroup) {
				startCreatGroup();
			} else {
				// Makes the button ignore further taps while the activity finishes.
				selectConfirmBtn.setClickable(false);
				Intent data = new Intent();
				// Sends a copy, because onDestroy clears the shared list.
				data.putExtra(EXT_SELECT_CONTACTS_LIST, (Serializable) cloneSelectData());
				setResult(RESULT_OK, data);
				finish();

			}

		}

	};

	// 退出键点击
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the all-contacts tab if another tab is showing, and closes the picker
		// only from that tab; returning true marks the key as handled.
		boolean result = true;

		switch (keyCode) {
		/* 监听退出键 */
		case KeyEvent.KEYCODE_BACK:
			if (!ContactSelectTabActivity.class.getSimpleName().equals(contactTabHost.getCurrentTabTag())) {
				contactTabHost.setCurrentTabByTag(ContactSelectTabActivity.class.getSimpleName());
			} else {
				finish();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private OnItemClickListener selectContactsItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The position check skips taps on positions past the end of the list. Before
			// removing, the contact is unselected in the static state of each tab class and in the
			// tree adapter, so their check marks match the list.
			if (position < selectContactList.size()) {
				Contacts contacts = selectContactList.get(position);
				if (contacts != null) {
					ContactCommenMeetingSelectActivity.deSelectContact(contacts);
					ContactCommenSelectActivity.deSelectContact(contacts);
					ContactPersonalSelectActivity.deSelectContact(contacts);
					ContactOnlineSelectActivity.deSelectContact(contacts);
					ContactImportActivity.deSelectContact(contacts);
					ContactSelectActivity.treeSelectAdapter.deSelect(contacts.getId());
				}
				selectContactList.remove(position);
				refreshHSelectList();
				generalIdStr();
				updateSelectBtnCaption();
				displaySelectRl();
			}
		}
	};

	public static boolean isUserSelected(Contacts contacts) {
		boolean result = false;
		// A contact counts as chosen if its ID matches a chosen entry, or if a chosen entry that
		// is not AD type has an equal personal ID. A null list or null contact gives false.
		if (selectContactList != null && contacts != null) {
			for (Contacts cont : selectContactList) {
				if (cont.getId() != null && cont.getId().equals(contacts.getId())) {
					result = true;
					break;
				} else if (!cont.isAdType() && cont.getPersonalId() == contacts.getPersonalId()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isADUserSelected(String userId) {
		boolean result = false;
		// A blank ID, or a list cleared by onDestroy, gives false.
		if (selectContactList != null && !StringUtil.isBlank(userId)) {
			for (Contacts contacts : selectContactList) {
				if (userId.equals(contacts.getId())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static List<Contacts> setSelectCheck(List<Contacts> contactList) {
		List<Contacts> result = null;
		// Sets each contact's select flag in place from isUserSelected and returns the same list,
		// or null for null input.
		if (contactList == null) {
			result = null;
		} else {
			for (Contacts contacts : contactList) {
				contacts.setSelect(isUserSelected(contacts));
			}
			result = contactList;
		}
		return result;
	}

	// ===================创建群组相关

	protected void startCreatGroup() {
		// Splits the choice into AD-type contacts (left in tmpSelects) and the rest (localUsers).
		// With no AD contacts a count error is shown, and with any other contact a message error
		// is shown.
		List<Contacts> tmpSelects = new ArrayList<Contacts>();
		tmpSelects.addAll(selectContactList);
		List<Contacts> localUsers = new ArrayList<Contacts>();
		// 去掉非平台用户
		for (Contacts cont : tmpSelects) {
			if (!cont.isAdType()) {
				localUsers.add(cont);
			}
		}
		tmpSelects.removeAll(localUsers);
		if (tmpSelects.size() <= 0) {
			Util.sendToast(R.string.create_group_count_erro);
		} else if (tmpSelects.size() == 0 || localUsers.size() > 0) {
			Util.sendToast(R.string.can_not_send_message_alert);
		} else {
			// Two AD contacts where one is the current user opens a one-to-one chat with the
			// other; for example, choosing the current user and B opens a chat with B.
			if (tmpSelects.size() == 2 && (PrefName.getCurrUserId().equals(tmpSelects.get(0).getId()) || PrefName.getCurrUserId().equals(tmpSelects.get(1).getId()))) {
				Bundle bundle = new Bundle();
				if (PrefName.getCurrUserId().equals(tmpSelects.get(0).getId())) {
					bundle.putString("name", tmpSelects.get(1).getName());
					bundle.putString("userId", tmpSelects.get(1).getId());
				} else if (PrefName.getCurrUserId().equals(tmpSelects.get(1).getId())) {
					bundle.putString("name", tmpSelects.get(0).getName());
					bundle.putString("userId", tmpSelects.get(0).getId());
				}
				bundle.putBoolean("isRoom", false);
				JumpToActivity(MessageActivity.class, bundle);
			} else if (tmpSelects.size() == 1) {
				if (PrefName.getCurrUserId().equals(tmpSelects.get(0).getId())) {
					Util.sendToast(R.string.contact_sent_msg_to_self_error);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("name", tmpSelects.get(0).getName());
					bundle.putString("userId", tmpSelects.get(0).getId());
					bundle.putBoolean("isRoom", false);
					JumpToActivity(MessageActivity.class, bundle);
				}
			} else {
				// Reached with three or more AD contacts, or two that do not include the current
				// user.
				dialogGroup();
			}

		}

	}

	private void dialogGroup() {
		// The name must be non-blank and free of special characters; confirm returns the list plus
		// "groupName". Cancel finishes without calling setResult, so the caller gets
		// RESULT_CANCELED. The dialog cannot be dismissed from outside, so only its two buttons
		// close it.
		final AlertDialog alertDialog = new AlertDialog.Builder(ContactSelectTabActivity.this).create();
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_group_dialog, null);
		alertDialog.setView(layout);
		final EditText editText = (EditText) layout.findViewById(R.id.group_dialog_et);
		Button btnYes = (Button) layout.findViewById(R.id.group_dialog_yes);
		Button btnNo = (Button) layout.findViewById(R.id.group_dialog_no);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (StringUtil.isNotBlank(editText.getText().toString())) {
					if (StringUtil.isSpecialChar(editText.getText().toString())) {
						editText.setError(getString(R.string.group_text_error));
						return;
					}
					Intent data = new Intent();
					data.putExtra(EXT_SELECT_CONTACTS_LIST, (Serializable) cloneSelectData());
					data.putExtra("groupName", editText.getText().toString());
					setResult(RESULT_OK, data);
					alertDialog.dismiss();
					finish();
				} else {
					editText.setError(getString(R.string.group_title_error));
				}
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				finish();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	private List<Contacts> cloneSelectData() {
		// Shallow copy: a new list holding the same Contacts objects.
		List<Contacts> contactses = new ArrayList<Contacts>(selectContactList.size());
		contactses.addAll(selectContactList);
		return contactses;
	}

	public static void doSelect(Message msg, Context mContext) {
		// Casts the child context's parent to this class. Any exception, including a failed cast
		// for a context not hosted here, is caught and ignored, and a null msg does nothing.
		try {
			ContactSelectTabActivity thisTabActivity = (ContactSelectTabActivity) ((Activity) mContext).getParent();
			if (msg != null) {
				thisTabActivity.selectHandler.handleMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	public static void returnMainContact(Activity activity) {
		try {
			// Same parent lookup as doSelect, and errors are also ignored; it switches to the
			// all-contacts tab.
			ContactSelectTabActivity thisTabActivity = (ContactSelectTabActivity) activity.getParent();
			thisTabActivity.contactTabHost.setCurrentTabByTag(ContactSelectTabActivity.class.getSimpleName());
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// 释放selectContactList
		selectContactList.clear();
		// Empties the static list that the static helpers read, so isUserSelected returns false
		// until the next onCreate fills it.
		super.onDestroy();
	}
}
