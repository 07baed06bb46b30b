package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Xiaomi MiPush's client (there is no MiPush service here): registerPush makes this
 * install's regId once (kept in the SharedPreferences file "mipush") and hands it, as MiPush
 * does, to the app's own PushMessageReceiver: a broadcast in the app's package with the action
 * PushMessageReceiver.ACTION_RECEIVE_MESSAGE and a "register" MiPushCommandMessage (result code
 * 0, the regId as its argument).
 */
public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";

	private MiPushClient() {
	}

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
		String regId = prefs.getString("regId", null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("regId", regId).commit();
		}
		Logger.log("register push, appId: " + appId + ", regId: " + regId);
		MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER, 0L,
				Collections.singletonList(regId));
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message);
		context.sendBroadcast(intent);
	}
}
