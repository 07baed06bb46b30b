/*
 * Builds a notification whose tap reopens the given call activity with the user or group id as an
 * extra, and cancels it. The notification manager is held statically and is set by each
 * constructor, so the static clear does anything only after some instance has been created. Every
 * notification uses the same id, so posting one replaces the previous one, and clear removes
 * whichever one is shown.
 */
package com.zallevan.officehelper.message.agora;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

public class AgoraCallingNotify {

	private static final int AGORA_CALL_NOTIFY_ID = 8231009;
	private static NotificationManager mNotificationManager;
	private Class mCls;
	private String userOrGroupId;

	public AgoraCallingNotify(Class<? extends Activity> cls,String userOrGroupId) {
		this.mCls = cls;
		this.userOrGroupId = userOrGroupId;
		mNotificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns null without posting anything when the notification could not be built; otherwise
	 * returns the manager it was posted to.
	 */
	public NotificationManager show() {
		Notification notification = createNotification();
		if (null == notification)
			return null;
		mNotificationManager.notify(AGORA_CALL_NOTIFY_ID, notification);
		return mNotificationManager;
	}

	private Notification createNotification() {
		Notification notification;
		try {
			// Generate a PendingIntent.
			Intent appIntent = new Intent(MyApplication.getContext(), mCls);
			appIntent.putExtra(BaseChannelActivity.EXTRA_USER_OR_GROUP_ID,userOrGroupId);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent per activity class
			// and overwrites its extra, so a tap opens the most recently posted user or group id.
			PendingIntent appPendingIntent = PendingIntent.getActivity(MyApplication.getContext(),
					0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			String msgTitleString = MyApplication.getContext().getString(R.string.app_name);
			String msgContentString = MyApplication.getContext().getString(R.string.agora_notify_title);

			notification = new Notification.Builder(MyApplication.getContext())
					.setTicker(msgContentString)
					.setContentTitle(msgTitleString)
					.setContentText(msgContentString)
					.setSmallIcon(R.drawable.ico_virsical_notify_logo)
					.setContentIntent(appPendingIntent).getNotification();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return notification;
	}

	public static void clear(){
		if(mNotificationManager != null){
			mNotificationManager.cancel(AGORA_CALL_NOTIFY_ID);
		}
	}
}
