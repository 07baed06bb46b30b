/*
 * Reuses the favourites screen as a multi-select picker. It swaps in a checkable adapter whose
 * select and remove events go to ContactSelectTabActivity.doSelect, makes item clicks do nothing,
 * and on resume syncs the check marks with the parent's current selection.
 */
package com.zallevan.officehelper.activity.contact;

import android.os.Message;
import android.view.KeyEvent;

import com.zallevan.officehelper.adapter.ContactFavoriteAdapter;
import com.zallevan.officehelper.adapter.ContactFavoriteSelectAdapter;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;

import java.util.Iterator;

/**
 * 选择常用联系人界面
 * 
 */
public class ContactCommenSelectActivity extends ContactCommenActivity {
	/** 创建收藏联系人的adapter */
	@Override
	protected ContactFavoriteAdapter createAdapter() {
		// Also stores the adapter in the static field, so deSelectContact can refresh it.
		mAdapter = new ContactFavoriteSelectAdapter(this, mContactList, onSelectChange, getIntent().getAction());
		return mAdapter;
	}

	@Override
	protected void returnContactSelectActivity() {
		ContactSelectTabActivity.returnMainContact(this);
	}

	/** 按返回键返回选择联系人页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns to the selection screen; other keys go to the parent class.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		returnContactSelectActivity();
		return true;
	}

	protected void onContactItemClick(int position) {
		// 重写父类方法,不要出现任何跳转
	}

	/**
	 * 反选选择看列表中的某选中项
	 * 
	 * @param contacts
	 */
	public static void deSelectContact(Contacts contacts) {
		// A null argument is ignored; the first entry with the same id is unchecked and the list
		// is redrawn.
		if (contacts != null) {
			for (Iterator<Contacts> iterator = mContactList.iterator(); iterator.hasNext();) {
				Contacts cont = iterator.next();
				if (cont.getId().equals(contacts.getId())) {
					cont.setSelect(false);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Wraps each check change in a Message and hands it to the tab host with this screen as
	 * context.
	 */
	private ContactFavoriteSelectAdapter.OnSelectChange onSelectChange = new ContactFavoriteSelectAdapter.OnSelectChange() {
		@Override
		public void select(Contacts contacts) {
			Message msg = new Message();
			msg.what = SelectHandler.SELECT_CONTACTS;
			msg.obj = contacts;
			ContactSelectTabActivity.doSelect(msg, ContactCommenSelectActivity.this);
		}

		@Override
		public void remove(Contacts contacts) {
			Message msg = new Message();
			msg.what = SelectHandler.REMOVE_CONTACTS;
			msg.obj = contacts;
			ContactSelectTabActivity.doSelect(msg, ContactCommenSelectActivity.this);
		}
	};

	@Override
	protected void onResume() {
		// Check marks are synced from the parent's selection before redrawing, so picks made on
		// other tabs show here.
		ContactSelectTabActivity.setSelectCheck(mContactList);
		mAdapter.setLine(true);
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
