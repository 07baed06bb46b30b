package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for Huawei Mobile Services' push entry point (there is no HMS here): getToken makes
 * this install's token once (kept in the SharedPreferences file "hms_push") and hands it, as HMS
 * does, to the app's own PushReceiver by a broadcast in the app's package with the action
 * PushReceiver.ACTION_REGISTRATION and the token in the extra "device_token".
 */
public final class HuaweiPush {

	public static final Api<Void> PUSH_API = new Api<Void>("HuaweiPush.API");

	public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi() {
		@Override
		public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
			Context context = client.getContext();
			SharedPreferences prefs = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("token", token).commit();
			}
			Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
			intent.setPackage(context.getPackageName());
			intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(Charset.forName("UTF-8")));
			context.sendBroadcast(intent);
			return new PendingResult<TokenResult>(new TokenResult());
		}
	};

	private HuaweiPush() {
	}
}
