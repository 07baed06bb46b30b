package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for Xiaomi MiPush's Logger: keeps the app's logger, which MiPushClient writes to.
 */
public class Logger {

	private static LoggerInterface sLogger;

	private Logger() {
	}

	public static void setLogger(Context context, LoggerInterface logger) {
		sLogger = logger;
		if (logger != null) {
			logger.setTag("mipush");
		}
	}

	static void log(String content) {
		if (sLogger != null) {
			sLogger.log(content);
		}
	}
}
