/*
 * Shows a screen with a centred toolbar title and a list that shows each entry of a string-array
 * resource as one row. Each entry's text goes into the row layout's type text view, in resource
 * order.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

public class AlertListActivity extends BaseActivityWithPattern {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base onCreate runs, so the layout already exists
		// during base setup.
		setContentView(R.layout.activity_alert_list);
		super.onCreate(savedInstanceState);
		initToolbar();
		initList();
	}

	private void initList() {
		String[] alerts = getResources().getStringArray(R.array.caas_alert_types);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_row, R.id.type_tv, alerts);
		((ListView) findViewById(R.id.alert_lv)).setAdapter(adapter);
	}

	private void initToolbar() {
		ToolBar bar = new ToolBar(this);
		bar.setToolbarCentreText(getString(R.string.alert_list_meeting_title));
	}
}
