package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu Mobile Statistics' StatService (there is no statistics service here): the
 * settings are kept and page visits are only written to the debug log when debugging is on.
 * Nothing is sent anywhere.
 */
public class StatService {

	private static final String TAG = "StatService";

	private static String sAppKey;
	private static String sChannel;
	private static boolean sDebugOn = false;

	private StatService() {
	}

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
		sChannel = channel;
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int exceptionType) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int timeInterval) {
	}

	public static void setDebugOn(boolean debugOn) {
		sDebugOn = debugOn;
	}

	public static void onResume(Context context) {
		if (sDebugOn) {
			Log.d(TAG, "onResume " + context.getClass().getName() + " key=" + sAppKey + " channel=" + sChannel);
		}
	}

	public static void onPause(Context context) {
		if (sDebugOn) {
			Log.d(TAG, "onPause " + context.getClass().getName());
		}
	}
}
