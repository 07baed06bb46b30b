/*
 * Forwards straight to PublicAccountMessageActivity for the "EntNotice" public account, with an
 * unread count of zero, and then closes itself.
 */
package com.zallevan.officehelper.activity;

import android.os.Bundle;

import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.PublicAccount;

/**
 * @describe 启动到公告界面
 */
public class EntNoticeActivity extends BaseActivityWithPattern {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicAccount publicAccount = new PublicAccount();
		publicAccount.setAccount("EntNotice");
		Bundle bundle = new Bundle();
		bundle.putSerializable("account", publicAccount);
		bundle.putInt("not.read.count", 0);
		JumpToActivity(PublicAccountMessageActivity.class, bundle);
		// Finishing right after the jump keeps this activity out of the back stack.
		finish();
	}
}
