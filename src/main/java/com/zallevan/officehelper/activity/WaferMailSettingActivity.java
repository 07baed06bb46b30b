/*
 * Settings screen where the user edits the mail account name and password kept in the
 * "smartofficepreferences" file. Every text change is committed at once under waferMailUser or
 * waferMailPasswd, and the post-login URL that WaferMailActivity stores is removed with it.
 * Leaving through the toolbar back button or the Back key reports RESULT_OK to the caller.
 */
package com.zallevan.officehelper.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 邮箱登录设置界面
 * 
 */
public class WaferMailSettingActivity extends BaseActivityWithPattern {
	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wafer_mail_setting);
		mSharedPreferences = getSharedPreferences("smartofficepreferences",
				Context.MODE_PRIVATE);
		initToolBar();
		initViews();
	}

	private void initViews() {
		// 用户名，密码
		EditText nameView = (EditText) findViewById(R.id.user_et);
		EditText passwdView = (EditText) findViewById(R.id.passwd_et);
		
		// The fields are filled before the watchers are attached, so loading the saved values
		// writes nothing and keeps the saved URL.
		nameView.setText(mSharedPreferences.getString("waferMailUser", ""));
		passwdView.setText(mSharedPreferences.getString("waferMailPasswd", ""));
		
		nameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged fires after each edit, so every typed or deleted character is
				// written through with a synchronous commit.
				mSharedPreferences.edit().putString("waferMailUser", s.toString()).commit();
				mSharedPreferences.edit().remove("waferMailLogedUrl").commit(); //清除登陆状态
			}
		});
		
		passwdView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mSharedPreferences.edit().putString("waferMailPasswd", s.toString()).commit();
				mSharedPreferences.edit().remove("waferMailLogedUrl").commit(); //清除登陆状态
			}
		});
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);

		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingFinish();
			}
		});

		toolBar.setToolbarCentreText(getString(R.string.setting_title_string));
	}

	protected void settingFinish() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back sets the result; the event still goes to super, so the base class handles it
		// too after finish has been requested.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			settingFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
