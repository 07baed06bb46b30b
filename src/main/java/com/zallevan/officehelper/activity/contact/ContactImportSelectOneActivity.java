/*
 * Single-choice variant of the personal contact import screen: it swaps in a select-one adapter,
 * onSelect returns the chosen contact under "selectContact" with RESULT_OK and closes, and back
 * closes only this screen.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;

import com.zallevan.officehelper.adapter.ContactImportPersonalAdapter;
import com.zallevan.officehelper.adapter.ContactImportPersonalSelectOneAdapter;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;

import java.util.List;

public class ContactImportSelectOneActivity extends ContactImportActivity{

	@Override
	protected ContactImportPersonalAdapter getAdapter(List<PersonalContactData> result, boolean flag) {
		return new ContactImportPersonalSelectOneAdapter(this, result, flag, getIntent().getAction());
	}

	@Override
	protected void notifyChage() {
		// Only refreshes the adapter; unlike the parent it does not call onRefreshComplete on the
		// list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void onSelect(Contacts contacts){
		Intent intent = new Intent();
		intent.putExtra("selectContact", contacts);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 重写方法，这里只是关闭自身
	 */
	protected void returnContactSelectActivity() {
		finish();
	}
}
