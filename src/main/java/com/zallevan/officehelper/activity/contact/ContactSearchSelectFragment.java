/*
 * Search fragment variant for multi-selection: it supplies a selecting adapter over the same
 * result list. Each check or uncheck is wrapped in a Message with SELECT_CONTACTS or
 * REMOVE_CONTACTS and passed to ContactSelectTabActivity.doSelect together with the hosting
 * activity.
 */
package com.zallevan.officehelper.activity.contact;

import android.annotation.SuppressLint;
import android.os.Message;

import com.zallevan.officehelper.adapter.ContactSearchAdapter;
import com.zallevan.officehelper.adapter.ContactSearchSelectAdapter;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;

import java.util.List;

public class ContactSearchSelectFragment extends ContactSearchFragment  {
	private ContactSearchSelectAdapter.OnSelectChange onSelectChange = new ContactSearchSelectAdapter.OnSelectChange() {

        @Override
        public void select(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, getActivity());
        }

        @Override
        public void remove(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, getActivity());
        }
    };
	
	@Override
	@SuppressLint("NewApi")
	protected ContactSearchAdapter initAdapter(List<Contacts> data) {
		return new ContactSearchSelectAdapter(getActivity(), data, onSelectChange, getActivity().getIntent().getAction());
	}

}
