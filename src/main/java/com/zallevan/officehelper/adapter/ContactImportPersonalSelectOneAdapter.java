/*
 * Reuses the parent's row binding but hides the checkbox. Tapping the row, name or photo converts
 * that row's entry with PhoneContact.personalToContacts and passes it to
 * ContactImportSelectOneActivity.onSelect, so a single tap picks a single contact. The Context
 * must be that activity, because each listener casts it.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zallevan.officehelper.activity.contact.ContactImportSelectOneActivity;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;

import java.util.List;

public class ContactImportPersonalSelectOneAdapter extends ContactImportPersonalAdapter{


    public ContactImportPersonalSelectOneAdapter(Context context,
                                                 List<PersonalContactData> records, boolean CheckBoxFlag, String action) {
        super(context, records, CheckBoxFlag, action);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int arg0) {
        // Always null, as in the parent.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // The parent binds text, photo and its own listeners first. The listeners set below then
        // replace them, and also give rows of other types a row click that the parent had cleared.
        convertView = super.getView(position, convertView, arg2);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // GONE rather than INVISIBLE, so the checkbox takes no space in this single-pick list.
        viewHolder.checkBox.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up by position when the tap happens, through the parent's
                // filtered list.
                Contacts contacts = PhoneContact
                        .personalToContacts(getPosData(position));
                ((ContactImportSelectOneActivity) mContext)
                        .onSelect(contacts);
            }
        });
        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Contacts contacts = PhoneContact
                        .personalToContacts(getPosData(position));
                ((ContactImportSelectOneActivity) mContext)
                        .onSelect(contacts);
            }
        });
        viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Contacts contacts = PhoneContact
                        .personalToContacts(getPosData(position));
                ((ContactImportSelectOneActivity) mContext)
                        .onSelect(contacts);
            }
        });
        return convertView;
    }
}
