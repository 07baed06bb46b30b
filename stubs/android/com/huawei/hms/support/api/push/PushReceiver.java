package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

/**
 * Stand-in for Huawei Mobile Services' PushReceiver: the base of the app's own receiver. A
 * broadcast with ACTION_REGISTRATION (token bytes in "device_token") reaches onToken, one with
 * ACTION_RECEIVE (message bytes in "msg_data") reaches onPushMsg, and one with ACTION_CLICK
 * reaches onEvent as NOTIFICATION_OPENED.
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
	public static final String EXTRA_DEVICE_TOKEN = "device_token";
	public static final String EXTRA_MSG_DATA = "msg_data";

	/** 通知事件 */
	public enum Event {
		NOTIFICATION_OPENED,
		NOTIFICATION_CLICK_BTN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (ACTION_REGISTRATION.equals(action)) {
			byte[] token = intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN);
			if (token != null) {
				onToken(context, new String(token, Charset.forName("UTF-8")), extras);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			byte[] data = intent.getByteArrayExtra(EXTRA_MSG_DATA);
			if (data != null) {
				onPushMsg(context, data, extras);
			}
		} else if (ACTION_CLICK.equals(action)) {
			onEvent(context, Event.NOTIFICATION_OPENED, extras);
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}
}
