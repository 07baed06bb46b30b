/*
 * A form that creates a personal contact and returns it to the caller as a Contacts extra, or
 * passes on whatever ContactImportActivity returns when the user imports instead. Saving checks
 * the fields in a fixed order and stops at the first failure. The phone is cleaned of "-" and
 * spaces before being checked against the conference number formats. Each saved contact gets a
 * fresh random UUID.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 新建个人联系人
 */
public class ContactAddPersonalActivity extends BaseActivityWithPattern
		implements View.OnClickListener {

	public static final int REQ_CODE_IMPORT_CONTACTS = 10;// 从个人联系人中导入联系人
	/**
	 * Intent传递数据，新建的联系人
	 */
	public static final String EXT_ADDED_PERSONA_CONTACT = "addedPersonalContact";

	private EditText nameText;// 姓名
	private EditText phoneText;// 电话
	private EditText mailText;// 邮箱

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_add_personal);

		this.initToolBar();

		// The create button runs validation and save; the title row opens the import screen.
		findViewById(R.id.add_personal_contact_create_bt).setOnClickListener(
				this);
		findViewById(R.id.add_personal_contact_title_rl).setOnClickListener(
				this);
		this.nameText = (EditText) findViewById(R.id.add_personal_contact_name_et);
		this.phoneText = (EditText) findViewById(R.id.add_personal_contact_phone_et);
		this.mailText = (EditText) findViewById(R.id.add_personal_contact_mail_et);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.add_personal_title));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both buttons, but only the import branch fills and uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.add_personal_contact_title_rl:
				// The import screen is told it serves a meeting and receives this activity's own
				// action.
				intent.putExtra("isMeeting", true);
				intent.setAction(getIntent().getAction());
				intent.setClass(ContactAddPersonalActivity.this,
						ContactImportActivity.class);
				startActivityForResult(intent, REQ_CODE_IMPORT_CONTACTS);
				break;
			case R.id.add_personal_contact_create_bt:
				this.atempSaveContact();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_CODE_IMPORT_CONTACTS:
					// The import screen's data is passed back unchanged and this screen closes; a
					// cancelled import leaves the form open.
					setResult(RESULT_OK, data);
					finish();
					break;

				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void atempSaveContact() {
		String name = this.nameText.getText().toString();
		String phone = this.phoneText.getText().toString();
		String mail = this.mailText.getText().toString();

		// Checks run in order and stop at the first failure, so an empty name with an empty phone
		// shows only the name error.
		if (StringUtil.isBlank(name)) {
			this.nameText.setError(getString(R.string.name_empty));
			return;
		}
		// Cleaning happens before the blank check, so a phone of only dashes and spaces counts as
		// empty.
		phone = this.numberFormatChar(phone);
		// At least one of phone or mail is required; the error is shown on the phone field.
		if (StringUtil.isBlank(phone) && StringUtil.isBlank(mail)) {
			this.phoneText.setError(getString(R.string.phoneNum_empty));
			return;
		}
		// 会议支持的电话格式：1开头的11位号码或0开头的9至12位号码
		if (StringUtil.isNotBlank(phone) && !this.checkNumFormat(phone)) {
			Util.sendToast(R.string.caas_number_not_support);
			return;
		}

		if (StringUtil.isNotBlank(mail) && !StringUtil.isEmail(mail)) {
			this.mailText.setError(getString(R.string.mail_not_valid));
			return;
		}

		Contacts contacts = new Contacts();
		// The same new UUID serves as both id and personal id.
		String randomId = UUID.randomUUID().toString();
		contacts.setId(randomId);
		contacts.setName(name);
		contacts.setMobileNumber(phone);
		contacts.setEmail(mail);
		contacts.setPersonalId(randomId);
		contacts.setAdType(false);

		Intent data = new Intent();
		data.putExtra(EXT_ADDED_PERSONA_CONTACT, contacts);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 检测电话是否为会议支持的格式
	 */
	protected boolean checkNumFormat(final String phone) {
		boolean booleanResult = false;
		if (null != phone) {
			// Accepts only digits, commas and a lowercase "a", then applies the length rules, with
			// commas counted in the length. For example, "13800000000" (11 characters, starts with
			// 1) passes, "012345678" (9 characters, starts with 0) passes, and "0123456" (7
			// characters) fails.
			Pattern pattern = Pattern.compile("[0-9,a]*");
			if (pattern.matcher(phone).matches()) {
				if ((phone.length() == 11 && phone.startsWith("1"))
						|| (phone.length() >= 9 && phone.length() <= 12 && phone
						.startsWith("0"))) {
					booleanResult = true;
				}
			}
		}
		return booleanResult;
	}

	/**
	 * 电话号码处理，去除-和空格
	 */
	private String numberFormatChar(String str) {
		if (null == str) {
			return null;
		}
		// Both kinds of separator are removed. "010-1234 5678" becomes "01012345678", which
		// then passes checkNumFormat.
		if (str.contains("-")) {
			str = str.replaceAll("-", "");
		}
		if (str.trim().contains(" ")) {
			str = str.replaceAll(" ", "");
		}
		return str;
	}
}
