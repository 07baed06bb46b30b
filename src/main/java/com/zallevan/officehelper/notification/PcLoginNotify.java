/*
 * Posts a notification whose ticker and text are the given message and whose title is the app
 * name; tapping opens HomeActivity and it is dismissed on tap. getId and getPendingIntent are
 * protected hooks, so show and clear stay consistent with any subclass that changes the id or tap
 * target. Call setMsgContent before show, otherwise ticker and text stay null. All system alert
 * defaults are applied.
 */
package com.zallevan.officehelper.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.HomeActivity;
import com.zallevan.officehelper.base.MyApplication;

public class PcLoginNotify
{
	private static final int NEW_MESSAGE_NOTIFY_ID = 123121139;
	private Context mContext;
	private String mMsgContent;

	private NotificationManager mNotificationManager;

	public PcLoginNotify(Context context)
	{
		mContext = context;
		mNotificationManager = (NotificationManager)mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public PcLoginNotify setMsgContent(String content)
	{
		mMsgContent = content;
		return this;
	}

	/**
	 * Posting under the same id replaces a notification already shown there.
	 */
	public void show()
	{
		Notification notification = createNewMessageNotification();
		if (notification != null)
			mNotificationManager.notify(getId(), notification);
	}

	protected int getId()
	{
		return NEW_MESSAGE_NOTIFY_ID;
	}

	private Notification createNewMessageNotification()
	{
		Notification notification = new Notification();
		notification = new Notification.Builder(mContext)
				.setTicker(mMsgContent)
				.setContentText(mMsgContent)
				.setContentTitle(
						MyApplication.getContext().getString(
								R.string.app_name))
				.setSmallIcon(R.drawable.ico_virsical_notify_logo).setAutoCancel(true)
				.setContentIntent(getPendingIntent())
				.getNotification();
		// -1 has every bit set, matching DEFAULT_ALL, so sound, vibration and lights all use
		// system defaults.
		notification.defaults = -1;
		return notification;
	}

	/**
	 * Request code 0 and flags 0 mean a later call with an equal intent reuses the existing
	 * PendingIntent.
	 */
	protected PendingIntent getPendingIntent()
	{
		Intent intent = new Intent(mContext, HomeActivity.class);
		return PendingIntent.getActivity(mContext, 0,
				intent, 0);
	}

	/**
	 * Cancels through getId so an overridden id is respected.
	 */
	public void clear()
	{
		mNotificationManager.cancel(getId());
	}
}
