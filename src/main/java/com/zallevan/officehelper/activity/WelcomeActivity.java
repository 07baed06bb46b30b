/*
 * Start-up router: with a non-empty saved "currenttoken" and the "remmberloginstatus" flag set it
 * opens HomeActivity, otherwise LoginActivity, and it finishes itself in both cases so it does not
 * stay on the back stack.
 */
package com.zallevan.officehelper.activity;

import android.os.Bundle;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends BaseActivityWithPattern {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断当前令牌状态
			if (!"".equals(mSharedPreferences.getString(
					"currenttoken", ""))
					&& mSharedPreferences.getBoolean(
							"remmberloginstatus", false)) {
				setTheme(R.style.ActivityTheme);
				JumpToActivity(HomeActivity.class);
				finish();
		} else {
			JumpToActivity(LoginActivity.class);
			finish();
		}
		}
		
}
