package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly's CrashReport (there is no Bugly service here): crashes are written
 * to the log and then passed on to the handler that was there before; nothing is uploaded.
 */
public class CrashReport {

	private static final String TAG = "CrashReport";
	private static boolean sInitialized = false;

	private CrashReport() {
	}

	public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
		if (sInitialized) {
			return;
		}
		sInitialized = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e(TAG, "crash in thread " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
