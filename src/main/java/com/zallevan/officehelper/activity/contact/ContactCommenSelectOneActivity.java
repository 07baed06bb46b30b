/*
 * Turns the favourites list into a single-contact picker: a click returns that contact as
 * "selectContact" with RESULT_OK and closes the screen, while back or the left button closes it
 * with no result.
 */
package com.zallevan.officehelper.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.model.Contacts;

/**
 * 选择常用联系人界面
 * 
 */
public class ContactCommenSelectOneActivity extends ContactCommenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onContactItemClick(int position) {
		// The parent's click listener has already checked that the index is in range.
		Contacts contacts = mContactList.get(position);
		Intent data = new Intent();
		data.putExtra("selectContact", contacts);// 将选中人员加入
		((Activity) this).setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void returnContactSelectActivity() {
		// Closes without setting a result.
		finish();
	}

}
