/*
 * Reuses the personal contact list for multi-selection inside the selection tab screen. It puts in
 * a selectable adapter whose callbacks wrap each checked or unchecked contact in a Message and
 * pass it to ContactSelectTabActivity.doSelect. On resume, the tab activity's selection state is
 * applied to the shared list before redrawing, and the back key returns to the tab screen instead
 * of closing this one.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.zallevan.officehelper.adapter.ContactCommenSelectAdapter;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;

public class ContactPersonalSelectActivity extends ContactPersonalActivity {
    private static final int REQ_CODE_ADD_PERSONAL_CONTACT = 10;
    /**
     * Static so the static deSelectContact can redraw it; it is separate from the parent's private
     * adapter, which notifylist also refreshes.
     */
    private static ContactCommenSelectAdapter mAdapter;
    private ContactCommenSelectAdapter.OnSelectChange onSelectChange = new ContactCommenSelectAdapter.OnSelectChange() {

        @Override
        public void select(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, ContactPersonalSelectActivity.this);
        }

        @Override
        public void remove(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, ContactPersonalSelectActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initList() {
        super.initList();
        updateNodata();
        mAdapter = new ContactCommenSelectAdapter(this, contactsList, onSelectChange, getIntent().getAction());
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void notifylist() {
        mAdapter.notifyDataSetChanged();
        super.notifylist();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Added contacts are handled by the parent class
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the select flag on the first contact with a matching personalId and stops there; it
     * matches by id, not by object, and does nothing if no list exists yet or no id matches.
     */
    public static void deSelectContact(Contacts contacts) {
        if (contactsList != null) {
            for (Contacts cont: contactsList) {
                if (cont.getPersonalId().equals(contacts.getPersonalId())) {
                    cont.setSelect(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

   protected void returnContactSelectActivity(){
       ContactSelectTabActivity.returnMainContact(ContactPersonalSelectActivity.this);
   }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is consumed (returns true), so the activity does not close by itself.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        returnContactSelectActivity();
        return true;
    }

    @Override
    protected void onResume() {
        // The selection is applied before the redraw so the check marks match the tab activity's
        // current selection.
        ContactSelectTabActivity.setSelectCheck(contactsList);
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
