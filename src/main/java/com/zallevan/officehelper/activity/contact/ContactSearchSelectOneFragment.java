/*
 * Search fragment variant for picking one contact: a tap returns the contact to the host
 * activity's caller under selectContact with RESULT_OK and closes the host.
 */
package com.zallevan.officehelper.activity.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.zallevan.officehelper.model.Contacts;

public class ContactSearchSelectOneFragment extends ContactSearchFragment {

    @SuppressLint("NewApi")
    @Override
    protected void itemClick(Contacts contacts) {
        Intent data = new Intent();
        data.putExtra("selectContact", contacts);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
