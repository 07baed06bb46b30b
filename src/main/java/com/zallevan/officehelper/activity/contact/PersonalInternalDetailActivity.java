/*
 * Shows one personal contact. onCreate reads a Contacts object from the Intent extra keyed by
 * Intent.EXTRA_PHONE_NUMBER and closes the screen if the extra is missing or of another type. It
 * then sets the name and appends a row for each non-blank number and for a non-blank email.
 * addPhoneRow and the email branch both build their rows through addRow, which appends to
 * itemsLayout, so the child count afterwards tells whether anything was shown.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 个人（非企业通讯录）联系人详情：联系人对象由 Intent.EXTRA_PHONE_NUMBER 传入，
 * 显示姓名、手机、电话、邮箱，点号码拨打，长按发短信，点邮箱写邮件
 */
public class PersonalInternalDetailActivity extends BaseActivityWithPattern {

	private LinearLayout itemsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_contact_detail);

		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.contact_type_psersonal));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must be assigned before any addRow call, since every row is appended to this layout.
		itemsLayout = (LinearLayout) findViewById(R.id.personal_detail_items_ll);
		Contacts contacts = null;
		try {
			// If the extra holds another Serializable type, the cast fails, control lands in the
			// catch, and contacts stays null.
			contacts = (Contacts) getIntent().getSerializableExtra(Intent.EXTRA_PHONE_NUMBER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (contacts == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.personal_detail_name_tv)).setText(StringUtil.null2blank(contacts.getName()));
		addPhoneRow("手机：", contacts.getMobileNumber());
		addPhoneRow("电话：", contacts.getHomePhone());
		addPhoneRow("IP电话：", contacts.getIpPhone());
		final String mail = contacts.getEmail();
		if (StringUtil.isNotBlank(mail)) {
			addRow("邮箱：" + mail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MailUtil.sendMailTo(PersonalInternalDetailActivity.this, mail);
				}
			});
		}
		// Zero only when all three numbers and the email were blank; then a single placeholder row
		// is shown, and it has no click handler.
		if (itemsLayout.getChildCount() == 0) {
			addRow(getString(R.string.contact_no_number));
		}
	}

	private void addPhoneRow(String label, final String number) {
		if (StringUtil.isBlank(number)) {
			return;
		}
		View row = addRow(label + number);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtil.callNumber(PersonalInternalDetailActivity.this, number);
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PhoneUtil.sendSms(PersonalInternalDetailActivity.this, number, "");
				// Returning true consumes the long press, so the tap handler does not also dial.
				return true;
			}
		});
	}

	private View addRow(String text) {
		TextView row = new TextView(this);
		// 12 dp converted to pixels and truncated: at density 2.0 this is 24 px, at 1.5 it is 18.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(16);
		row.setText(text);
		itemsLayout.addView(row);
		return row;
	}
}
