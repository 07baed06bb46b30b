/*
 * Base sign notification: show builds the notification from the current title and content, asks
 * getClickIntent for the tap target and posts it under getNotifyId, and clear cancels that same
 * id. Subclasses override those two hooks to change the screen opened and the slot used, and add
 * their own setters for the data the intent needs. Setters return this for chaining before show.
 * The notification is dismissed on tap and uses all system alert defaults.
 */
package com.zallevan.officehelper.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.MySignActivity;
import com.zallevan.officehelper.base.MyApplication;

public class SignNotify
{
	private static final int SIGN_NOTIFY_ID = 1231019;
	private Context mContext;
	private String mMsgTitle;
	private String mMsgContent;

	private NotificationManager mNotificationManager;

	public SignNotify(Context context)
	{
		mContext = context;
		mNotificationManager = (NotificationManager)mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Title defaults to the sign alert string and content to empty, so show works without
		// calling either setter.
		mMsgTitle = MyApplication.getContext()
				.getString(R.string.sign_alert_title);
		mMsgContent = "";
	}

	public SignNotify setMsgContent(String content)
	{
		mMsgContent = content;
		return this;
	}

	public SignNotify setMsgTitle(String title)
	{
		mMsgTitle = title;
		return this;
	}

	public void show()
	{
		Notification notification = createNewMessageNotification();
		if (notification != null)
			mNotificationManager.notify(getNotifyId(), notification);
	}

	private Notification createNewMessageNotification()
	{
		Intent intent = getClickIntent();

		// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier matching
		// PendingIntent, so a tap carries the latest extras from getClickIntent rather than stale
		// ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(mContext)
				.setTicker(mMsgContent).setContentTitle(mMsgTitle)
				.setContentText(mMsgContent)
				.setSmallIcon(R.drawable.ico_virsical_notify_logo)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.getNotification();
		// -1 sets every default bit, so sound, vibration and lights all follow system defaults.
		notification.defaults = -1;
		return notification;
	}

	protected Intent getClickIntent()
	{
		return new Intent(mContext,MySignActivity.class);
	}

	/**
	 * Cancels under getNotifyId, so each subclass clears only the id it posts under.
	 */
	public void clear()
	{
		mNotificationManager.cancel(getNotifyId());
	}

	protected int getNotifyId()
	{
		return SIGN_NOTIFY_ID;
	}
}
