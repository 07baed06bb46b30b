/*
 * Reuses the password-change screen for users who signed in with the default password. It swaps
 * the description text, shows the cancel link, and routes cancel, the back key and finishActivity
 * through a version that opens MainActivity first.
 */
package com.zallevan.officehelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.personal.ModifyPasswordActivity;

public class ModifyDefaultPasswordActivity extends ModifyPasswordActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.descrip_tv)).setText(R.string.modify_default_password_description);
		findViewById(R.id.cancel_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}
	
	/**
	 * MainActivity is started before the parent finishes, so leaving this screen by any of these
	 * routes lands on the main screen.
	 */
	@Override
	protected void finishActivity() {
		startActivity(new Intent(this, MainActivity.class));
		super.finishActivity();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it takes the same route as cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
