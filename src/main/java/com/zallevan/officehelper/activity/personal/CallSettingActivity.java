/*
 * Lets the user turn call forwarding on or off with a switch and edit a forwarding prefix kept in
 * shared preferences. onCreate binds the views and the switch listener, then initViews loads the
 * prefix, saves it on every edit and requests the current forwarding state, which getCfwResult
 * applies to the switch. Switching on first opens a dialog prefilled with prefix plus the user's
 * mobile number and only confirming sends the change; switching off sends it at once through
 * switchCfwStatus. The switch stays disabled while a change is pending and is re-enabled on every
 * outcome, including dialog cancel.
 */
package com.zallevan.officehelper.activity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.CfwStatusResult;
import com.zallevan.officehelper.protocol.send.SetCfwStatus;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 本类提供了通话设置（来电转移及转移号码前缀）的操作界面
 */

public class CallSettingActivity extends BaseActivityWithPattern {

	private SlideSwitch cfwSwitch;

	/**
	 * Row showing the forwarding number; visible only while forwarding is on.
	 */
	private RelativeLayout cfwLayout;

	private TextView cfwTextView;


	/**
	 * 来电转移监听器
	 */
	private SlideSwitch.OnSwitchChangedListener cfwSwitchChange = new SlideSwitch.OnSwitchChangedListener() {

		// Status 1 means on. The switch is disabled first so no second toggle can start before the
		// dialog or request finishes.
		public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
			cfwSwitch.setEnabled(false);
			if (status == 1) {
				inputCFWNumber();
			} else {
				switchCfwStatus(false, null);
			}
		}

	};


	/**
	 * 获取来电转移的状态result
	 */
	private RequestResult getCfwResult = new RequestResult() {

		@Override
		public void onSuccess(Object object) {
			CfwStatusResult result = (CfwStatusResult) object;
			// A no-op listener is installed while the server state is applied and cfwSwitchChange
			// is restored afterwards, so any change callback raised by setStatus here does not
			// send a change request.
			cfwSwitch.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
				@Override
				public void onSwitchChanged(SlideSwitch slideSwitch, int state) {
				}
			});
			if (result.getState() == 1) {
				cfwLayout.setVisibility(View.VISIBLE);
				cfwTextView.setText(result.getNumber());
				cfwSwitch.setStatus(true);
			} else {
				cfwLayout.setVisibility(View.GONE);
				cfwSwitch.setStatus(false);
			}
			cfwSwitch.setOnSwitchChangedListener(cfwSwitchChange);
			// The switch is revealed only once the state is known; both failure paths keep it
			// invisible so an unknown state cannot be toggled.
			cfwSwitch.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
			cfwLayout.setVisibility(View.GONE);
			cfwSwitch.setVisibility(View.INVISIBLE);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.print(error);
			cfwLayout.setVisibility(View.GONE);
			cfwSwitch.setVisibility(View.INVISIBLE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_setting);
		cfwTextView = (TextView) findViewById(R.id.cfw_number);
		cfwSwitch = (SlideSwitch) findViewById(R.id.cfw_switch);
		cfwLayout = (RelativeLayout) findViewById(R.id.cfw_layout);
		cfwSwitch.setOnSwitchChangedListener(cfwSwitchChange);
		initToolBar();
		initViews();
	}

	/**
	 * 初始化界面并做一些初始化工作
	 */
	private void initViews() {
		// The prefix defaults to "0" and is committed on every keystroke, so inputCFWNumber reads
		// the latest value.
		final SharedPreferences pref = getSharedPreferences("smartofficepreferences",
				MODE_PRIVATE);
		((EditText) findViewById(R.id.prefix_et)).setText(pref.getString(
				"cfwprefix", "0"));
		((EditText) findViewById(R.id.prefix_et)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				pref.edit().putString("cfwprefix", s.toString()).commit();
			}
		});
		updateCfwStatus();
	}

	/**
	 * 初始化标题栏
	 */
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.setToolbarCentreText(getString(R.string.setting_title_string));
	}

	/**
	 * 更新来电转移的状态
	 */
	private void updateCfwStatus() {
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/client/getCfw", null, "GET", ProtocolType.CFW,
				getCfwResult);
	}

	/**
	 * 弹出框接收输入的所要转移的电话号码
	 */
	private void inputCFWNumber() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.personal_cfw_dailog, null);
		dialog.setView(layout);
		final EditText cfwnumberEditText = (EditText) layout
				.findViewById(R.id.cfw_number);

		// Strips a leading +86 or +852 country code so the prefix can be put in front. With prefix
		// "0" and a stored mobile of "+86" followed by digits, the field shows "0" followed by
		// those digits; an empty mobile leaves just the prefix.
		String phoneNumber = mSharedPreferences.getString("usermoblie", "");
		if (phoneNumber.startsWith("+86"))
			phoneNumber = phoneNumber.substring(3);
		if (phoneNumber.startsWith("+852"))
			phoneNumber = phoneNumber.substring(4);
		cfwnumberEditText.setText((mSharedPreferences.getString("cfwprefix", "0") + phoneNumber).trim());

		dialog.setTitle(R.string.personal_cfw_dailog_title);
		dialog.setPositiveButton(R.string.personal_cfw_dailog_ok_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final String number = cfwnumberEditText.getText()
								.toString();
						// Needs more than one non-space character, so a field holding only the
						// one-character prefix "0" is rejected.
						if (number.trim().length() > 1) {
							switchCfwStatus(true, number);
						} else {
							Util.sendToast(getString(R.string.personal_cfw_dailog_alert));
							// Rejected input puts the switch back to off and re-enables it, the
							// same as Cancel and dismissing the dialog below.
							cfwSwitch.setEnabled(true);
							cfwSwitch.setStatus(false);
						}
					}
				});
		dialog.setNegativeButton(R.string.personal_cfw_dailog_cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						cfwSwitch.setEnabled(true);
						cfwSwitch.setStatus(false);
					}
				});
		// Back or an outside touch closes the dialog without either button, so the switch must be
		// reset here as well or it would stay disabled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cfwSwitch.setEnabled(true);
				cfwSwitch.setStatus(false);
			}
		});
		dialog.show();
	}

	/**
	 * 发送请求来改变来电转移的状态
	 * @param status 目标状态
	 * @param number 要转移的电话号码
	 */
	private void switchCfwStatus(final boolean status, final String number) {
		// number is null when switching off; only the on path passes the dialog's text.
		SetCfwStatus setCfwStatus = new SetCfwStatus();
		setCfwStatus.setNumber(number);
		setCfwStatus.setState(status ? 1 : 0);
		final RequestResult cfwResult = new RequestResult() {
			@Override
			public void onSuccess(Object object) {
				// On success the switch, number row and toast follow the requested state, not the
				// switch's current state.
				if (status) {
					cfwTextView.setText(number);
					cfwSwitch.setStatus(true);
					cfwLayout.setVisibility(View.VISIBLE);
					Util.sendToast(R.string.set_cfw_sucess);
				} else {
					cfwSwitch.setStatus(false);
					cfwLayout.setVisibility(View.GONE);
					Util.sendToast(R.string.cancel_cfw_sucess);
				}
				cfwSwitch.setEnabled(true);
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
				// Failure flips the switch back: the user's toggle had already moved it to the
				// requested state, so flipping restores the previous one.
				cfwSwitch.setStatus(!cfwSwitch.getStatus());
				cfwSwitch.setEnabled(true);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				cfwSwitch.setStatus(!cfwSwitch.getStatus());
				cfwSwitch.setEnabled(true);
			}

		};
		sendRequest(PrefName.getServerUrl() + "/helper/client/changeCfw",
				setCfwStatus, "GET", ProtocolType.BASE, cfwResult);
	}

}
