/*
 * Sign notification for a meeting: setMeetingInfo stores the meeting and room, and the base show
 * then asks getClickIntent, which hands them to MeetingSignActivity.getSignIntent so a tap opens
 * that meeting's sign screen. Call setMeetingInfo before show, otherwise the id is zero and the
 * room null.
 */
package com.zallevan.officehelper.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.activity.meeting.MeetingSignActivity;

public class MeetingSignNotify extends SignNotify
{
	private static final int MEETING_SIGN_NOTIFY_ID = 1231099;
	private NotificationManager mNotificationManager;
	private Context mContext;

	private long meetingId;
	private String roomId;

	public MeetingSignNotify(Context context)
	{
		super(context);
		this.mContext = context;
		mNotificationManager = (NotificationManager)mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public MeetingSignNotify setMeetingInfo(long meetingId, String roomId)
	{
		this.meetingId = meetingId;
		this.roomId = roomId;
		
		return this;
	}

	@Override
	protected Intent getClickIntent()
	{
		return MeetingSignActivity.getSignIntent(mContext, meetingId, roomId);
	}

	/**
	 * A separate id means showing this does not replace, and clear does not cancel, a notification
	 * posted under the base sign id.
	 */
	@Override
	protected int getNotifyId()
	{
		return MEETING_SIGN_NOTIFY_ID;
	}
}
