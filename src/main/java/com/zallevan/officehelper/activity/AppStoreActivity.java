/*
 * Shows the app store screen from its layout and adds the items of the app_store menu resource to
 * the options menu.
 */
package com.zallevan.officehelper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.zallevan.officehelper.R;

public class AppStoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_store);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_store, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
