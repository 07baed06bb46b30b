/*
 * Reuses the personal contact list as a single-pick screen: tapping a row returns that contact to
 * the caller under selectContact with RESULT_OK and closes, instead of opening its details.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officehelper.model.Contacts;

public class ContactPersonalSelectOneActivity extends ContactPersonalActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListClick() {
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contacts contacts = contactsList.get(position);
                Intent data = new Intent();
                data.putExtra("selectContact", contacts);
                // setResult runs before finish so the caller receives the contact in its
                // onActivityResult.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
