/*
 * Single-choice variant of the online user list: tapping a row returns that contact under
 * "selectContact" with RESULT_OK and closes, instead of opening the detail screen. Only
 * initListClick is replaced; the inherited onCreate calls it, so the override takes effect.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officehelper.model.Contacts;

public class ContactOnlineSelectOneActivity extends ContactOnlineActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    protected void initListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
                if (position >= 0 && position < contactsList.size()) {
                    Contacts contact = contactsList.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("selectContact", contact);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
