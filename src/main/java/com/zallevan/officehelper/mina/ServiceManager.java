/*
 * Starts and stops PushMessageService with an explicit Intent built on the stored context.
 */
package com.zallevan.officehelper.mina;

import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.util.Util;

/**
 * 推送服务（PushMessageService，与mina服务器的长连接）的启动和停止
 */
public class ServiceManager {

	private Context mContext;

	public ServiceManager(Context context) {
		// Prefers the application context so no Activity is held; the given context is kept only
		// when that is null.
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public void startService() {
		Util.print("ServiceManager", "start PushMessageService");
		mContext.startService(getIntent());
	}

	public void stopService() {
		Util.print("ServiceManager", "stop PushMessageService");
		mContext.stopService(getIntent());
	}

	private Intent getIntent() {
		return new Intent(mContext, PushMessageService.class);
	}
}
