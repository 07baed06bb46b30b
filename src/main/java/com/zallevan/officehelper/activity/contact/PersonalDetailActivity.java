/*
 * Builds a contact detail page from the "personalId" and "personalName" extras. PhoneContact
 * supplies the contact's data rows, split into phones and mails. Each one becomes a TextView
 * appended to the items layout through addRow. A phone row dials on tap and opens an SMS with an
 * empty body on long press, and a mail row starts a mail. A contact with no phone and no mail gets
 * one placeholder row that does nothing on tap.
 */
package com.zallevan.officehelper.activity.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

/**
 * 手机通讯录联系人详情：按 personalId 读取号码和邮箱，点号码拨打或发短信，点邮箱写邮件
 */
public class PersonalDetailActivity extends BaseActivityWithPattern {

	private LinearLayout itemsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_contact_detail);
		String personalId = getIntent().getStringExtra("personalId");
		String personalName = getIntent().getStringExtra("personalName");

		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.contact_type_psersonal));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.personal_detail_name_tv)).setText(StringUtil.null2blank(personalName));
		itemsLayout = (LinearLayout) findViewById(R.id.personal_detail_items_ll);

		// Stays null for a blank id, so no contact lookup runs and the phone and mail splits
		// receive null.
		List<PersonalContactData.PhoneData> datas = null;
		if (StringUtil.isNotBlank(personalId)) {
			datas = PhoneContact.getContactDataById(personalId);
		}
		List<PersonalContactData.PhoneData> phones = PhoneContact.getAllPhoneDatas(datas);
		List<PersonalContactData.PhoneData> mails = PhoneContact.getAllMailDatas(datas);
		// Cleared by the first phone or mail row added; it decides whether the placeholder row
		// appears.
		boolean empty = true;
		if (phones != null) {
			for (PersonalContactData.PhoneData phone : phones) {
				addPhoneRow(phone.getData1());
				empty = false;
			}
		}
		if (mails != null) {
			for (PersonalContactData.PhoneData mail : mails) {
				addMailRow(mail.getData1());
				empty = false;
			}
		}
		if (empty) {
			addRow(getString(R.string.contact_no_number), null);
		}
	}

	private void addPhoneRow(final String number) {
		// The displayed string is the same one passed to the dialer and to the SMS screen.
		View row = addRow("电话：" + number, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtil.callNumber(PersonalDetailActivity.this, number);
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PhoneUtil.sendSms(PersonalDetailActivity.this, number, "");
				return true;
			}
		});
	}

	private void addMailRow(final String mail) {
		addRow("邮箱：" + mail, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MailUtil.sendMailTo(PersonalDetailActivity.this, mail);
			}
		});
	}

	private View addRow(String text, View.OnClickListener listener) {
		TextView row = new TextView(this);
		// 12 dp converted to pixels, for example 24 px at density 2. Text size 16 is in sp.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(16);
		row.setText(text);
		if (listener != null) {
			row.setOnClickListener(listener);
		}
		itemsLayout.addView(row);
		// Returned so that phone rows can add a long-click handler.
		return row;
	}
}
