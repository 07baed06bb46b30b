/*
 * Sign notification whose tap opens BribeActivity carrying the stored sign details instead of the
 * default sign screen. Call setAutoSignInfo before show, since the base class builds the click
 * intent at show time from these fields; until then they hold zero and null. The notification id
 * comes from SignNotify's getNotifyId, which this class does not override, so it shares the base
 * sign slot.
 */
package com.zallevan.officehelper.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.activity.mysign.BribeActivity;

public class AutoSignNotify extends SignNotify
{
	private static final int NEW_MESSAGE_NOTIFY_ID = 1231019;
	private NotificationManager mNotificationManager;
	private Context mContext;
	
	private int signType;
	private double lat;
	private double lng;
	private String content;
	private String address;

	public AutoSignNotify(Context context) 
	{
		super(context);
		this.mContext = context;
		mNotificationManager = (NotificationManager)mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns this so it can be chained into show(); descr becomes the address extra and content
	 * the des extra.
	 */
	public AutoSignNotify setAutoSignInfo(double lat,
			double lng,String content, String descr, int signType)
	{
		this.lat = lat;
		this.lng = lng;
		this.content = content;
		this.address = descr;
		this.signType = signType;
		return this;
	}

	@Override
	protected Intent getClickIntent() 
	{
		Intent i = new Intent();
		i.putExtra("type", signType);
		i.putExtra("lat", lat);
		i.putExtra("lng", lng);
		i.putExtra("address", address);
		i.putExtra("des", content);
		i.setClass(mContext, BribeActivity.class);
		return i;
	}
}
