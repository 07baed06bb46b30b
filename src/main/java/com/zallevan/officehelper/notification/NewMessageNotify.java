/*
 * Builds and posts the new-message notification from a JSON push payload: call setMsgContent with
 * the payload, then show. show checks the msgNotify preference, creates the notification, adds
 * vibration and, per msgSound, sound, updates launcher badge counts, and posts it under one fixed
 * id so each new message replaces the previous one. clear cancels that same id. Tapping opens
 * MainActivity.
 */
package com.zallevan.officehelper.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.badgenumber.BadgenumberUpdater;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageNotify
{
	private static final int NEW_MESSAGE_NOTIFY_ID = 1231009;
	private Context mContext;
	private NotificationManager mNotificationManager;
	private String mMsgContent;

	public NewMessageNotify(Context context)
	{
		mContext = context;
		mNotificationManager = (NotificationManager)mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setMsgContent(String content)
	{
		mMsgContent = content;
	}

	public void show()
	{
		// 消息通知是否打开
		boolean needShowNotice = MyApplication.getPref().getBoolean("msgNotify", true);
		// msgNotify defaults to true; when it is false nothing is built, so badge counts are not
		// updated either.
		if (needShowNotice)
		{
			Notification notification = createNewMessageNotification();
			if (notification != null)
				mNotificationManager.notify(NEW_MESSAGE_NOTIFY_ID, notification);
		}
	}

	/**
	 * Reads us as the count, mc as the text and sn as the sender; a JSON error is printed and
	 * leaves the values read so far, with count 0 and empty strings otherwise, so a bad payload
	 * still produces a notification.
	 */
	private Notification createNewMessageNotification()
	{
		Notification notification = new Notification();
		Intent intent = new Intent(mContext, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		int count = 0;
		String msgContent = "";
		String sender_nickname= "";
		int unread=0;
		try
		{
			JSONObject message = new JSONObject(mMsgContent);
			count = message.getInt("us");
			unread=MessageDataUpdate.getInstance().getMsgAllSize();
			Util.print("unread数据库："+unread+";unread推送："+count);
			msgContent = message.getString("mc");
			sender_nickname=message.getString("sn");
			// A sender named System is replaced by the Chinese system-message label only while the
			// current language is Chinese.
			if(sender_nickname.equals("System")&&LanguageSetting.isCurrentChinese()){
				sender_nickname="系统消息";
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String contentTitle=mContext.getString(R.string.app_name);
		String contentText;
		// Example: us of 3 gives the you-have string, then 3, then the message string; a count of
		// 0 or a failed parse uses the zero-count text instead.
		if (count > 0)
			contentText = mContext.getString(R.string.new_message_notify_you_have)
					+ count 
					+ mContext.getString(R.string.new_message_notify_message);
		else
			contentText = mContext.getString(R.string.new_message_notify_des_for_0);

		// The ticker joins sender and text with a colon; if parsing failed it is just a colon.
		notification = new Notification.Builder(mContext)
				.setTicker(sender_nickname+":"+msgContent)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(R.drawable.ico_virsical_notify_logo)
				.setContentIntent(pendingIntent)
				.getNotification();
		
		setAlarmParams(notification);
		int autoIncrementId = unread+1;
		// Badge numbers follow the pushed us value, not the database unread total logged above.
		BadgenumberUpdater.updateMiui(notification, count);
		BadgenumberUpdater.updateHuawei(count);
		return notification;
	}

	public void clear()
	{
		mNotificationManager.cancel(NEW_MESSAGE_NOTIFY_ID);
	}

	/**
	 * Vibration is always added; sound is added only when msgSound, which defaults to true, is
	 * set.
	 */
	private void setAlarmParams(Notification notification)
	{
		boolean soundNotice = MyApplication.getPref().getBoolean("msgSound", true);
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		if (soundNotice)
			notification.defaults |= Notification.DEFAULT_SOUND;
	}
}
