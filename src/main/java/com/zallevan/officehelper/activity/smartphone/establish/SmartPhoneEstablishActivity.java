/*
 * Runs the smart phone enabling flow. The user ticks a confirmation box, requests an SMS
 * verification code for a phone number from the CAAS server, and submits the six-character code to
 * enable the service. Sending disables the send button and starts a 60-second countdown, which a
 * Timer drives and a main-thread Handler applies to the button; a failed send restores the button
 * at once. A successful submission stores a flag in the app preferences, which the static status
 * methods read and clear, and then finishes the activity.
 */
package com.zallevan.officehelper.activity.smartphone.establish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.SmartPhoenSendVerify;
import com.zallevan.officehelper.model.SmartPhoneEstablishSubmit;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.Timer;
import java.util.TimerTask;

public class SmartPhoneEstablishActivity extends BaseActivityWithPattern
		implements View.OnClickListener {


	/**
	 * The button shows 60 first and is re-enabled on the tick that brings remineSeconds to 0.
	 */
	private static final int RESET_SEND_VERIFY_BUTTON_SECONDS = 60;
	private int remineSeconds;
	
	/**
	 * On success the button stays disabled until the countdown ends; on failure or error,
	 * enableSendButton restores it and stops the timer straight away.
	 */
	private RequestResult sendVerifyResult = new RequestResult() {
		
		@Override
		public void onSuccess(Object t) {
			Util.sendToast(R.string.caas_establish_send_verify_code_success);
		}
		
		@Override
		public void onFailure(CharSequence failureStr) {
			Util.sendToast(failureStr);
			enableSendButton();
		}
		
		@Override
		public void OnErrorResult(CharSequence errorStr) {
			Util.sendToast(R.string.caas_establish_send_verify_code_failed);
			enableSendButton();
		}
	};
	
	/**
	 * Failure and error hide the progress bar that establishSubmit showed; success instead
	 * finishes the activity through returnSmartPhoneActivity.
	 */
	private RequestResult establishResult = new RequestResult() {
		
		@Override
		public void onSuccess(Object t) {
			Util.sendToast(R.string.caas_establish_success);
			setEstablishStatus();
			returnSmartPhoneActivity();
		}
		
		@Override
		public void onFailure(CharSequence failureStr) {
			Util.sendToast(failureStr);
			hideProgBar();
		}
		
		@Override
		public void OnErrorResult(CharSequence errorStr) {
			Util.sendToast(R.string.caas_establish_failed);
			hideProgBar();
		}
	};
	private Timer resetBtTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_smart_phone_establish);
		initToolBar();
				
		findViewById(R.id.send_verify_bt).setOnClickListener(this);
		findViewById(R.id.establish_bt).setOnClickListener(this);
		
		// Finishing by any path other than returnSmartPhoneActivity returns RESULT_OK to the
		// caller.
		setResult(RESULT_OK);

	}

	private void initToolBar() {

		ToolBar toolBar = new ToolBar(SmartPhoneEstablishActivity.this);
		toolBar.setToolbarCentreText(getString(R.string.smart_phone));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SmartPhoneEstablishActivity.this.finish();
			}
		});
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_verify_bt:
			sendVerifyCode(v);
			break;
		case R.id.establish_bt:
			establishSubmit();
			break;
		default:
			break;
		}
	}

	private void sendVerifyCode(View v) {
		if (!confirmCheck()) {
			Util.sendToast(R.string.caas_establish_not_accept);
			return;
		}

		EditText phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		String number = phoneNumberEt.getText().toString();
		// The typed number is kept on the view so that establishSubmit submits the number the code
		// went to, even if the field is edited later. It is stored before the blank check.
		phoneNumberEt.setTag(number);

		if (StringUtil.isBlank(number)) {
			Util.sendToast(R.string.caas_establish_phone_number_null);
			return;
		}
		
		SmartPhoenSendVerify protocol = new SmartPhoenSendVerify();
		protocol.setDomain(PrefName.getLastDomain());
		protocol.setVerifyNumber(number);
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl() + "/caashelper/caas/verify", protocol, "GET", ProtocolType.BASE, sendVerifyResult);
		disableSendButton();
	}

	private boolean confirmCheck() {
		return ((CheckBox) findViewById(R.id.confirm_cb)).isChecked();
	}

	private void establishSubmit() {
		if (!confirmCheck()) {
			Util.sendToast(R.string.caas_establish_not_accept);
			return;
		}
		EditText verifyCodeEt = (EditText) findViewById(R.id.verify_number_et);
		String verifyCode = verifyCodeEt.getText().toString();
		// Codes must be exactly six characters; for example "12345" is rejected without sending a
		// request.
		if (StringUtil.isBlank(verifyCode) || verifyCode.length() != 6) {
			Util.sendToast(R.string.caas_establish_verify_code_error);
			return;
		}

		// The number the verification code was sent to
		EditText phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		String number = (String) phoneNumberEt.getTag();
		if (StringUtil.isBlank(number)) {
			Util.sendToast(R.string.caas_establish_phone_number_null);
			return;
		}
		
		SmartPhoneEstablishSubmit protocol = new SmartPhoneEstablishSubmit();
		protocol.setDomain(PrefName.getLastDomain());
		protocol.setVerifyNumber(number);
		protocol.setVerifyCode(verifyCode);
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl() + "/caashelper/caas/enableCaas", protocol, "GET", ProtocolType.BASE, establishResult);
		showProgBar(getString(R.string.loading));
	}
	
	private void disableSendButton() {
		Button sendBt = (Button) findViewById(R.id.send_verify_bt);
		sendBt.setEnabled(false);
		sendBt.setBackgroundResource(R.drawable.cjsxy_send_msg_press_btn);
		sendBt.setTextColor(getResources().getColor(R.color.text_color_gary));
		startResendVerifyTimer();
	}

	protected void enableSendButton() {
		Button sendBt = (Button) findViewById(R.id.send_verify_bt);
		sendBt.setEnabled(true);
		sendBt.setBackgroundResource(R.drawable.cjsxy_send_msg_btn_selector);
		sendBt.setTextColor(getResources().getColor(R.color.text_color_white));
		sendBt.setText(R.string.caas_establish_send_sms_caption);
		stopResendVerifyTimer();
	}
	
	/**
	 * The Handler is created while the activity is being constructed, so it is bound to the main
	 * thread. The Timer thread posts through it so that button changes happen on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.myLooper());
	private void startResendVerifyTimer() {
		resetBtTimer = new Timer();
		remineSeconds = RESET_SEND_VERIFY_BUTTON_SECONDS;
		// Counts down once per second on the UI thread, re-enabling the button at zero
		resetBtTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						String btCaption = getString(R.string.caas_establish_resend_time_des, remineSeconds);
						((Button) findViewById(R.id.send_verify_bt)).setText(btCaption);
						remineSeconds --;
						// Ticks run at 0, 1000, 2000 ms and so on. The first tick shows 60, and
						// after the sixtieth tick shows 1 the count reaches 0 and enableSendButton
						// cancels the timer.
						if (remineSeconds == 0) {
							enableSendButton();
						}
					}
				});
			}
		}, 0, 1000);
	}

	protected void stopResendVerifyTimer() {
		resetBtTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		if (resetBtTimer != null) {
			resetBtTimer.cancel();
		}
		// Drops countdown updates already posted so that none reach the views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void returnSmartPhoneActivity() {
		// Success reports RESULT_CANCELED, unlike the RESULT_OK set in onCreate.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Reads the flag that setEstablishStatus writes. It is false while the key is absent, as
	 * before setEstablishStatus first runs or after removeEstablishStatus deletes it.
	 */
	public static boolean getEstablishStatus() {
		return MyApplication.getPref().getBoolean("smartphone.has.establish", false);
	}
	
	public static void setEstablishStatus() {
		// commit writes synchronously, so a following getEstablishStatus sees true.
		MyApplication.getPref().edit().putBoolean("smartphone.has.establish", true).commit();
	}

	public static void removeEstablishStatus() {
		MyApplication.getPref().edit().remove("smartphone.has.establish").commit();
	}
}
