/*
 * Base screen for choosing the recipients of a platform call or notice. onCreate builds
 * calledContacts from the intent, removes the current user and assigns per-contact number types
 * from a comma-separated extra. It also parses the extra raw numbers into unknowNumbers and asks
 * the server whether the service is set up, opening the setup screen if it is not.
 * updateCalledData filters calledContacts and merges it with unknowNumbers into allContacts, the
 * list the CalledAdapter shows. Numbers that are typed in or picked from the autocomplete are
 * checked and added to these lists. Subclasses supply mListView and may override the hooks
 * getNotAddNum, getCallerId and isSameAsCaller, which here return null or false.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.activity.smartphone.establish.SmartPhoneEstablishActivity;
import com.zallevan.officehelper.adapter.CalledAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.SmartPhoneCheckEstStatusResult;
import com.zallevan.officehelper.model.SmartPhoneCheckEstablish;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewBaseActivity extends BaseActivityWithPattern {
	public static final int REQUEST_CODE_ADD_CALLED = 10;

	private static final int REQUEST_CODE_START_ESTABLISH = 200;

	public static final String EXT_CALLER_CONTACTS = "callerContacts";
	public static final String EXT_NUMBER_TYPES = "extNumberTypes";
	public static final String EXT_UNKNOW_NUMBER = "unknowNumber";
	protected List<Contacts> unknowNumbers;
	protected List<Contacts> calledContacts;// 被叫人
	/**
	 * The adapter holds this exact list object, so it is only ever cleared and refilled, never
	 * reassigned.
	 */
	protected List<Contacts> allContacts = new ArrayList<Contacts>();// 包含所有被叫人信息

	protected ListView mListView;
	private CalledAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent extra gives an empty list; the null check must come before
		// removeSelfFromCalled, which iterates the list.
		calledContacts = (List<Contacts>) getIntent().getSerializableExtra(EXT_CALLER_CONTACTS);
		if (calledContacts == null) {
			calledContacts = new ArrayList<Contacts>();
		}
		removeSelfFromCalled();// 去掉自己
		String type = getIntent().getStringExtra(EXT_NUMBER_TYPES);
		// Types are matched to contacts by position. For example, "0,2" gives the first contact
		// type 0 and the second type 2.
		List<Integer> numberTypes = gernerlTypeList(type);
		setNumTypeToCalleds(numberTypes);// 设置被叫的类型
		String numbers = getIntent().getStringExtra(EXT_UNKNOW_NUMBER);
		unknowNumbers = gernerlUnknowNumbers(numbers);
		if (unknowNumbers == null) {
			unknowNumbers = new ArrayList<Contacts>();// 未知号码
		}
		// This only builds the list when mListView is already set at this point; otherwise
		// mAdapter stays null.
		initDataList();
		checkEstablish();
	}

	/**
	 * 初始化Listview
	 */
	protected void initDataList() {
		if (mListView != null) {
			initCalledList();// 初始化被叫人
			updateCalledData();
		}
	}

	private void removeSelfFromCalled() {
		String curUserId = PrefName.getCurrUserId();
		// Only the first matching entry is removed, and the break stops iteration right after the
		// remove, which avoids a ConcurrentModificationException.
		for (Contacts contacts : calledContacts) {
			if (curUserId.equals(contacts.getId())) {
				calledContacts.remove(contacts);
				break;
			}
		}
	}

	protected void checkEstablish() {
		// The establish flag is held statically, so the server is only asked while it is not yet
		// known to be set up.
		if (!SmartPhoneEstablishActivity.getEstablishStatus()) {
			requestEstablishStatus();
		}
	}

	private void requestEstablishStatus() {
		SmartPhoneCheckEstablish check = new SmartPhoneCheckEstablish();
		check.setDomain(PrefName.getLastDomain());
		HttpProtocolService.sendProtocol(
				ServerConfigCache.getCaasServerUrl() + "/caashelper/caas/isEstablish", check,
				"GET", ProtocolType.CHECKSMARTPHONE, checkEstablishResult);
		// The dialog is shown after sending; each callback of checkEstablishResult hides it.
		showProgBar(getString(R.string.caas_establish_check_progress));
	}

	protected String getUnknowNumbers() {
		// The number from getNotAddNum is put first when it passes checkNumFormat: "0101234567"
		// with adapter numbers "13912345678" gives "0101234567,13912345678". An invalid number
		// gives a toast and is left out.
		String notAddNum = getNotAddNum();
		String numbers = mAdapter.getNumbers();
		if (StringUtil.isNotBlank(notAddNum)) {
			if (checkNumFormat(notAddNum)) {
				if (StringUtil.isNotBlank(numbers)) {
					numbers = notAddNum + "," + numbers;
				} else {
					numbers = notAddNum;
				}
			} else {
				Util.sendToast(R.string.caas_number_not_support);
			}
		}
		return numbers;
	}

	protected String getNotAddNum() {
		// Hook for subclasses; returning null means nothing is added in front.
		return null;
	}

	protected String getCalleds() {
		return mAdapter.getCalleds();
	}

	protected String getCalledTypes() {
		return mAdapter.getNumTypes();
	}

	/**
	 * 打开通讯录
	 */
	protected void openContacts() {
		Intent intent = new Intent();
		intent.setClass(this, ContactSelectTabActivity.class);
		intent.setAction("action.selectByCaas");
		intent.putExtra("selectContactsList", (Serializable) calledContacts);
		startActivityForResult(intent, REQUEST_CODE_ADD_CALLED);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK, and unknown request codes, fall through to the superclass.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_CALLED:
				// The selection screen returns the whole list, which replaces calledContacts and
				// is then filtered again.
				calledContacts = (List<Contacts>) data.getSerializableExtra("selectContactsList");
				updateCalledData();
				return;
			// Request code 100 means a send succeeded.
			case 100:
				onSendSuccess();
				return;
			case REQUEST_CODE_START_ESTABLISH:
				// An OK result from the setup screen closes this screen.
				finish();
				return;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onSendSuccess() {
		// Reruns the whole setup with the same intent, so the called list is rebuilt from its
		// extras and the establish check repeats while the flag is unset.
		onCreate(null);
	}

	private void initCalledList() {
		mAdapter = new CalledAdapter(this, allContacts);
		mListView.setAdapter(mAdapter);
	}

	private void updateCalledData() {
		// Names of contacts without a number are collected with a leading comma, which
		// substring(1) later drops: ",A,B" becomes "A,B".
		StringBuilder sb = new StringBuilder();
		List<Contacts> deleteList = new ArrayList<Contacts>();
		List<Contacts> self = new ArrayList<Contacts>();
		Contacts sameAsCallerContacts = null;
		// Removals are collected and applied after the loop, so the list is not changed during
		// iteration.
		for (Contacts contacts : calledContacts) {
			if (!ContactDataUpdate.hasNumber(contacts)) {
				sb.append(",").append(contacts.getName());
				deleteList.add(contacts);
			}
			if (getCallerId() != null) {
				if (getCallerId().equals(contacts.getId())) {
					self.add(contacts);
				}
			}
			// Only the last contact matching the caller is kept here, so only that one is removed.
			if (isSameAsCaller(contacts)) {// 与呼叫者相同
				sameAsCallerContacts = contacts;
			}
		}
		calledContacts.removeAll(deleteList);
		calledContacts.removeAll(self);// 去除自己
		if (sb.length() > 1) {
			Util.sendToast(getString(R.string.remove_no_number_contacts) + sb.substring(1));
		}
		if (sameAsCallerContacts != null) {
			calledContacts.remove(sameAsCallerContacts);
			Util.sendToast(R.string.remove_same_as_caller_contacts);
		}
		// Requires mAdapter, which exists only if initDataList built the list.
		mergeAllContacts();
		mAdapter.notifyDataSetChanged();
	}

	protected boolean isSameAsCaller(Contacts contacts) {
		return false;
	}

	protected String getCallerId() {
		return null;
	}

	private void setNumTypeToCalleds(List<Integer> numberTypes) {
		for (int i = 0; i < calledContacts.size(); i++) {
			try {
				// A missing or unparsable type makes get(i) throw, and the contact falls back to
				// MOBILEPHONE.
				calledContacts.get(i).setSelectType(numberTypes.get(i));
			} catch (Exception e) {
				calledContacts.get(i).setSelectType(NumberSelectType.MOBILEPHONE);
			}
		}
	}

	private void mergeAllContacts() {
		// Called contacts come first, followed by the raw numbers, in the adapter's list.
		allContacts.clear();
		allContacts.addAll(calledContacts);
		allContacts.addAll(unknowNumbers);
	}

	/**
	 * 为号码输入框设置联系人自动补全
	 */
	protected void initInputNumberAutoComplate(final AutoCompleteTextView inpNumEdit) {
		// Suggestions appear after one typed character.
		inpNumEdit.setThreshold(1);
		inpNumEdit.setDropDownHeight(LayoutParams.WRAP_CONTENT);
		inpNumEdit.setDropDownWidth(LayoutParams.MATCH_PARENT);
		// This local list shadows the field. Enterprise contacts are added now and phone contacts
		// are appended later by the background thread, while the search filter may be reading it.
		final List<Contacts> allContacts = new CopyOnWriteArrayList<Contacts>();
		final List<Contacts> entContacts = ContactsCache.getInstance().getAllPersonal();
		if (entContacts != null) {
			allContacts.addAll(entContacts);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Phone contacts are read off the main thread and appended when ready, so early
				// searches may only see enterprise contacts.
				List<Contacts> allPhoneContacts = PhoneContact.personalToContacts(PhoneContact.getPersonalContact());
				if (allContacts != null && allPhoneContacts != null) {
					allContacts.addAll(allPhoneContacts);
				}
			}
		}).start();

		final NewNumberSearchAdapter searchAdapter = new NewNumberSearchAdapter(this, allContacts);
		inpNumEdit.setAdapter(searchAdapter);
		inpNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the dropdown is shifted left by the field's own left offset so it
				// lines up with the parent, and it is shown right away.
				if (hasFocus) {
					((AutoCompleteTextView) v).setDropDownHorizontalOffset(0 - v.getLeft());
					((AutoCompleteTextView) v).showDropDown();
				}
			}
		});

		inpNumEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contacts contacts = searchAdapter.getItem(position);
				if (contacts != null) {
					// A pick is rejected if it matches the caller or isInCalledList reports any
					// match (1 or -1).
					if (!isSameAsCaller(contacts) && isInCalledList(contacts) == 0) {
						calledContacts.add(contacts);
						updateCalledData();
					} else {
						Util.sendToast(R.string.caller_has_be_add_in_list);
					}
				}
				// The input is cleared after every pick, whether it was accepted or not.
				inpNumEdit.dismissDropDown();
				inpNumEdit.setText("");
			}
		});
	}

	protected void addNewNumber(String newNumber) {
		// Dashes and inner spaces are stripped before the format check, then duplicates are
		// checked against every number the adapter holds.
		String newNum = numberFormatChar(newNumber);
		if (!checkNumFormat(newNum)) {
			Util.sendToast(R.string.caas_number_not_support);
		} else if (isNumberDuplication(newNum)) {
			Util.sendToast(R.string.caller_has_be_add_in_list);
		} else {
			List<Contacts> newNumberContacts = gernerlUnknowNumbers(newNum);
			if (newNumberContacts != null) {
				// The new contacts go into both lists directly, so the adapter shows them without
				// a merge, in the same order mergeAllContacts would use.
				unknowNumbers.addAll(newNumberContacts);
				allContacts.addAll(newNumberContacts);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	protected List<Contacts> gernerlUnknowNumbers(String numbers) {
		List<Contacts> list;
		// A blank input gives null, which callers treat as no numbers.
		if (StringUtil.isBlank(numbers)) {
			list = null;
		} else {
			try {
				// Each comma-separated piece becomes its own contact, with the raw number used as
				// both names; for example, "123,456" gives two contacts. No format check is made
				// here.
				String[] nums = numbers.split(",");
				list = new ArrayList<Contacts>();
				for (String string : nums) {
					Contacts contacts = new Contacts();
					contacts.setName(string);
					contacts.setEnName(string);
					contacts.setMobileNumber(string);
					contacts.setAdType(false);
					contacts.setSelectType(NumberSelectType.MOBILEPHONE);
					list.add(contacts);
				}
			} catch (Exception e) {
				list = null;
			}
		}
		return list;
	}

	private List<Integer> gernerlTypeList(String type) {
		List<Integer> list;
		try {
			// A null or non-numeric type string throws, and the catch returns an empty list, so
			// every contact defaults to MOBILEPHONE.
			String[] types = type.split(",");
			list = new ArrayList<Integer>();
			for (String string : types) {
				list.add(Integer.parseInt(string));
			}
		} catch (Exception e) {
			list = new ArrayList<Integer>();
		}
		return list;
	}

	private RequestResult checkEstablishResult = new RequestResult() {

		@Override
		public void onSuccess(Object data) {
			SmartPhoneCheckEstStatusResult result = (SmartPhoneCheckEstStatusResult) data;
			// Status 1 is cached as established. Any other status opens the setup screen, whose OK
			// result closes this activity.
			if (result.getData().getStatus() == 1) {
				SmartPhoneEstablishActivity.setEstablishStatus();
			} else {
				startActivityForResult(new Intent(NewBaseActivity.this, SmartPhoneEstablishActivity.class),
						REQUEST_CODE_START_ESTABLISH);
			}
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.caas_establish_check_status_failed);
			hideProgBar();
		}
	};

	public void removeCalled(Contacts cont) {
		// Only calledContacts changes; allContacts reflects the removal after the next
		// updateCalledData.
		calledContacts.remove(cont);
	}

	private String numberFormatChar(String number) {
		String num;
		if (number == null) {
			num = null;
		} else {
			// Both kinds of separator are removed, e.g. "139-1234 5678" becomes "13912345678".
			num = number;
			if (num.contains("-")) {
				num = num.replaceAll("-", "");
			}
			// The test trims first, so spaces only at the ends do not trigger the replace: " 139"
			// keeps its space and then fails checkNumFormat.
			if (num.trim().contains(" ")) {
				num = num.replaceAll(" ", "");
			}
		}
		return num;
	}

	protected boolean checkNumFormat(String number) {
		boolean b = false;
		if (number != null) {
			// Only digits, commas and 'a' pass the pattern. The length rule accepts 11 characters
			// starting with 1, such as "13912345678", or 9 to 12 starting with 0, such as
			// "0101234567"; "12345" fails.
			Pattern p = Pattern.compile("[0-9,a]*");
			Matcher m = p.matcher(number);
			if (m.matches() && ((number.length() == 11 && number.startsWith("1")) || (number.length() >= 9
					&& number.length() <= 12 && number.startsWith("0")))) {
				b = true;
			}
		}
		return b;
	}

	protected boolean isNumberDuplication(String number) {
		boolean duplicate = false;
		// getAllNumbers is split on commas, and each part is compared with
		// PhoneUtil.isSamePhoneNumber.
		String numbers = mAdapter.getAllNumbers();
		if (StringUtil.isNotBlank(numbers)) {
			String[] nums = numbers.split(",");
			for (String num : nums) {
				if (PhoneUtil.isSamePhoneNumber(number, num)) {
					duplicate = true;
					break;
				}
			}
		}
		return duplicate;
	}

	protected Integer isInCalledList(Contacts contacts) {
		// Returns 0 when there is no match, 1 when both entries have AdType true and the same id,
		// and -1 when both have it false and the same mobile number. Entries whose AdType differs
		// are never compared.
		int result = 0;
		if (contacts == null || allContacts == null) {
			return result;
		}
		for (Contacts cont : allContacts) {
			if (cont.getAdType() && contacts.getAdType()) {
				if (cont.getId() != null && cont.getId().equals(contacts.getId())) {// 都是个人通讯录
					// 已经存在于选中列表
					result = 1;
					break;
				}
			} else if (!cont.getAdType() && !contacts.getAdType()) {
				if (cont.getMobileNumber() != null && cont.getMobileNumber().equals(contacts.getMobileNumber())) {// 都是手机通讯录
					// 已经存在于选中列表
					result = -1;
					break;
				}
			}
		}
		return result;
	}
}
