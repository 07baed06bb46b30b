/*
 * Hosts the app-group and installed-app fragments in one container and switches between them with
 * show and hide transactions driven by a radio group, with the group view shown first. Both
 * fragments are added once; after recreation they are found again by tag. Leaving through the
 * toolbar's left button or the back key sets RESULT_OK before finishing, and the right button
 * opens AppIndexActivity.
 */
package com.zallevan.officehelper.activity.appstore;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

@SuppressLint("NewApi")
public class AppStoreFragmentActivity extends BaseActivityWithPattern {
	/**
	 * These tags let onCreate find the existing fragments again after recreation.
	 */
	private static final String TAG_GROUP = "app_group_fragment";
	private static final String TAG_INSTALLED = "installed_fragment";

	private FragmentManager fManager;

	private InstalledFragment installedFragment;
	private AppGroupFragment groupFragment;

	private RadioGroup.OnCheckedChangeListener customViewTypeChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.custom_moudle_rb:
				showGroupFragment();
				break;
			case R.id.custom_app_rb:
				showInstalledFragment();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_store_fragment);
		initToolBar();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.custom_view_rg);
		radioGroup.setOnCheckedChangeListener(customViewTypeChange);

		fManager = getFragmentManager();
		// After recreation the framework restores the added fragments, so they are looked up by
		// tag and not added a second time.
		if (savedInstanceState != null) {
			groupFragment = (AppGroupFragment) fManager.findFragmentByTag(TAG_GROUP);
			installedFragment = (InstalledFragment) fManager.findFragmentByTag(TAG_INSTALLED);
		}
		// If either is missing both are created and added anew, the installed fragment first, each
		// addition with its own back-stack entry.
		if (groupFragment == null || installedFragment == null) {
			groupFragment = new AppGroupFragment();
			installedFragment = new InstalledFragment();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			fTransaction.add(R.id.fragment_container, installedFragment, TAG_INSTALLED);
			fTransaction.addToBackStack(null);
			fTransaction.add(R.id.fragment_container, groupFragment, TAG_GROUP);
			fTransaction.addToBackStack(null);
			fTransaction.commit();
		}
		// Runs on every creation, so the group view is the one visible even after recreation.
		showGroupFragment();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		// The ToolBar is constructed first; its buttons are then reached through static fields.
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppStoreFragmentActivity.this.setResult(RESULT_OK);
				AppStoreFragmentActivity.this.finish();
			}
		});
		toolBar.setToolbarCentreText(getString(R.string.custom_view_title));
		toolBar.showRightButton();
		ToolBar.right_btn.setImageDrawable(getResources().getDrawable(
				R.drawable.ico_tool));
		ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStoreFragmentActivity.this.startActivity(new Intent(
						AppStoreFragmentActivity.this, AppIndexActivity.class));
			}
		});
	}

	/**
	 * 显示已安装的应用
	 */
	private void showInstalledFragment() {
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.show(installedFragment);
		fTransaction.hide(groupFragment);
		fTransaction.commit();
	}

	/**
	 * 显示应用汇总
	 */
	private void showGroupFragment() {
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.show(groupFragment);
		fTransaction.hide(installedFragment);
		fTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = true;
		// Back is consumed here and finishes with RESULT_OK instead of popping the fragment back
		// stack; other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			re = super.onKeyDown(keyCode, event);
			break;
		}
		return re;
	}

}
