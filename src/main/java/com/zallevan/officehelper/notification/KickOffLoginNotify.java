/*
 * Notification for an account that was logged out from elsewhere. It reuses PcLoginNotify's
 * building but supplies its own id and a tap action that opens LoginActivity with the alert text.
 * setMsgContent has to be called before the intent is built, or the alert text is null.
 */
package com.zallevan.officehelper.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.activity.LoginActivity;

/**
 * 被踢下线（账号在别处登录或密码被修改）的通知，点击后打开登录界面并提示原因
 */
public class KickOffLoginNotify extends PcLoginNotify {

	private static final int KICK_OFF_NOTIFY_ID = 123121140;
	private Context mContext;
	private String mMsgContent;

	public KickOffLoginNotify(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public KickOffLoginNotify setMsgContent(String content) {
		super.setMsgContent(content);
		mMsgContent = content;
		return this;
	}

	@Override
	protected int getId() {
		return KICK_OFF_NOTIFY_ID;
	}

	@Override
	protected PendingIntent getPendingIntent() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("showAlert", true);
		intent.putExtra("showAlertMsg", mMsgContent);
		// NEW_TASK lets the activity start from a non-activity context. CLEAR_TOP removes any
		// activities above LoginActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification id doubles as the request code. With FLAG_UPDATE_CURRENT, a second
		// kick-off replaces the extras of the earlier pending intent, so the newest message is
		// shown.
		return PendingIntent.getActivity(mContext, KICK_OFF_NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
