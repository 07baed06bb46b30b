/*
 * Shows and toggles the server-side automatic mail receiving setting with a single switch.
 * onCreate binds the switch to recSwitchChange and requests the current state, which
 * getRecMailResult applies to the switch. Each toggle disables the switch and sends the new state
 * through switchRecMailStatus; that request's result re-enables it, and on failure or error flips
 * it back.
 */
package com.zallevan.officehelper.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.CfwStatusResult;
import com.zallevan.officehelper.protocol.send.SetMailRecStatus;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 本类提供了对邮件自动接收功能的操作的接口
 */
public class MailSettingActivity extends BaseActivityWithPattern {

	private SlideSwitch recSwitch;

	/**
	 * 开启关闭switch监听器
	 */
	private SlideSwitch.OnSwitchChangedListener recSwitchChange = new SlideSwitch.OnSwitchChangedListener() {

		@Override
		public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
			// Disabled until the request result re-enables it, so toggles cannot overlap.
			recSwitch.setEnabled(false);
			if (status == 1) {
				switchRecMailStatus(true);
			} else {
				switchRecMailStatus(false);
			}
		}

	};

	/**
	 * 获取邮件自动接收状态回调
	 */
	private RequestResult getRecMailResult = new RequestResult() {

		@Override
		public void onSuccess(Object object) {
			// The response is parsed with the call-forwarding status type and only its state is
			// read; 1 means on, any other value off.
			CfwStatusResult result = (CfwStatusResult) object;
			if (result.getState() == 1) {
				recSwitch.setStatus(true);
			} else {
				recSwitch.setStatus(false);
			}
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
			// On failure or error the switch is hidden, so the user cannot toggle a state that was
			// never loaded.
			recSwitch.setVisibility(View.INVISIBLE);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.print(error);
			recSwitch.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_setting);
		recSwitch = (SlideSwitch) findViewById(R.id.rec_switch);
		recSwitch.setOnSwitchChangedListener(recSwitchChange);
		initToolBar();
		updateAutoStatus();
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
	 * 获取邮件自动接收状态
	 */
	private void updateAutoStatus() {
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/email/getMailAutoReceiveState", null, "GET",
				ProtocolType.CFW, getRecMailResult);
	}

	/**
	 * 设置邮件自动接收状态
	 */
	private void switchRecMailStatus(final boolean status) {
		SetMailRecStatus setMailRecStatus = new SetMailRecStatus();
		// The server gets 1 for on and 0 for off.
		setMailRecStatus.setState(status ? 1 : 0);
		final RequestResult cfwResult = new RequestResult() {
			@Override
			public void onSuccess(Object object) {
				recSwitch.setEnabled(true);
				if (status) {
					Util.sendToast(R.string.set_mail_rec_sucess);
				} else {
					Util.sendToast(R.string.cancel_mail_rec_sucess);
				}
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
				// The toggle had already moved the switch, so flipping it restores the state
				// before the failed request.
				recSwitch.setStatus(!recSwitch.getStatus());
				recSwitch.setEnabled(true);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				recSwitch.setStatus(!recSwitch.getStatus());
				recSwitch.setEnabled(true);
			}

		};
		sendRequest(PrefName.getServerUrl()
				+ "/helper/email/setMailAutoReceiveState", setMailRecStatus,
				"GET", ProtocolType.BASE, cfwResult);
	}
}
