/*
 * Activity that only shows the calendar type list layout.
 */
package com.zallevan.officehelper.activity.calendar;

import android.app.Activity;
import android.os.Bundle;

import com.zallevan.officehelper.R;

public class CalendarTypeListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_type_list);
	}

	
}
