/*
 * Lets the logged-in user change the account password. initView shows the account as user id @
 * last domain and wires the save button to attempSaveNewPassword, which checks the new password
 * locally and then POSTs the old and new passwords while a progress dialog is shown. Every
 * response dismisses that dialog; on success modifySuccess stores the new password in preferences
 * and calls MainActivity.relogin. Pressing Back while the dialog is up finishes the activity.
 */
package com.zallevan.officehelper.activity.personal;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.ChangPassword;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 本类提供了对修改用户密码的操作的接口
 */
public class ModifyPasswordActivity extends BaseActivityWithPattern {

	private ProgressDialog changePasswordProgress;

	/**
	 * Back on the progress dialog closes the whole screen; returning false leaves the key to the
	 * dialog's normal handling as well.
	 */
	private DialogInterface.OnKeyListener onAlertBackKeyListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finishActivity();
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
		initToolbar();
	}


	/**
	 * 初始化标题
	 */
	private void initToolbar() {
		ToolBar toolBar = new ToolBar(this);
		// The title is the current user's name from the contacts cache, not a fixed string.
		toolBar.setToolbarCentreText(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void initView() {
		SharedPreferences sp = getSharedPreferences("smartofficepreferences",
				MODE_PRIVATE);
		String currUserId = PrefName.getCurrUserId();
		// Shown as id@domain; with no saved domain this reads as id followed by a bare "@".
		String currAccount = currUserId + "@"
				+ sp.getString("lastdomain", "");

		TextView currentUserTv = (TextView) findViewById(R.id.modify_default_passwd_current_user_value_tv);
		currentUserTv.setText(currAccount);

		final View savebBn = findViewById(R.id.modify_default_passwd_save_bt);
		savebBn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				attempSaveNewPassword();
			}
		});

	}

	protected void attempSaveNewPassword() {

		final EditText orgilPasswdEditText = (EditText) findViewById(R.id.modify_default_passwd_current_passwd_value_et);
		final EditText newPasswdEditText = (EditText) findViewById(R.id.modify_default_passwd_new_passwd_value_et);

		final EditText repeatPasswdEditText = (EditText) findViewById(R.id.modify_default_passwd_repeat_passwd_value_et);

		String orginPasswd = orgilPasswdEditText.getText().toString();
		String newPasswd = newPasswdEditText.getText().toString();
		String repeatPasswd = repeatPasswdEditText.getText().toString();

		// Checks run in order (empty, shorter than 6, repeat mismatch) and only the first failing
		// one shows an error. For example, "abc12" is rejected as too short even when the repeat
		// matches. The current password is not checked locally; the server judges it.
		if (("").equals(newPasswd)) {
			newPasswdEditText.setError(getString(R.string.personal_null_password));
		} else if (newPasswd.length() < 6) {
			newPasswdEditText.setError(getString(R.string.personal_password_shorter));
		} else if (!newPasswd.equals(repeatPasswd)) {
			repeatPasswdEditText.setError(getString(R.string.personal_diffrence_password));
		} else {
			// Must come before sending, because each callback dismisses changePasswordProgress,
			// which showProgress assigns.
			showProgress();
			ChangPassword password = new ChangPassword();
			password.setNewPassword(newPasswd);
			password.setOldPassword(orginPasswd);
			// Final copy so the callback can hand the new password to modifySuccess.
			final String passWord = newPasswd;
			RequestResult modifyPasswdResult = new RequestResult() {

				@Override
				public void onSuccess(Object object) {
					changePasswordProgress.dismiss();
					modifySuccess(passWord);
				}

				@Override
				public void onFailure(CharSequence failure) {
					changePasswordProgress.dismiss();
					Util.sendToast(failure);
				}

				@Override
				public void OnErrorResult(CharSequence error) {
					changePasswordProgress.dismiss();
					// Unlike the other settings screens, errors are shown to the user here rather
					// than only printed.
					Util.sendToast(error);
				}
			};

			HttpProtocolService.sendProtocol(PrefName.getServerUrl()
							+ "/helper/client/updatePwd", password, "POST",
					ProtocolType.BASE, modifyPasswdResult);
		}
	}

	/**
	 * 修改密码后进行的操作（退出重登）
	 * @param passWord 成功修改的新密码
	 */
	protected void modifySuccess(String passWord) {
		SharedPreferences sp = getSharedPreferences("smartofficepreferences",
				MODE_PRIVATE);
		// The stored password is replaced before relogin, so the new login uses the changed
		// password.
		sp.edit().putString("userpasswd", passWord).commit();
		Util.sendToast(R.string.personal_change_password_success);
		MainActivity.relogin(this);
	}

	private void showProgress() {
		// A new dialog for each attempt, with the Back listener attached before it is shown.
		changePasswordProgress = new ProgressDialog(this);
		changePasswordProgress.setTitle(getString(R.string.personal_change_password_progress));
		changePasswordProgress.setOnKeyListener(onAlertBackKeyListener);
		changePasswordProgress.show();
	}

	protected void finishActivity() {
		this.finish();
	}
}
