/*
 * Shows a fixed "coming soon" layout for features that are not available, with a back button that
 * simply finishes the activity.
 */
package com.zallevan.officehelper.base;

import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;

/**
 * 尚未开放的功能：提示“敬请期待”，可返回
 */
public class CommingSoonActivity extends BaseActivityWithPattern {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comming_soon);
		findViewById(R.id.comming_soon_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
