/*
 * Reports each connectivity broadcast to MinaConnectionMgr as a single connected flag.
 */
package com.zallevan.officehelper.mina.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallevan.officehelper.mina.MinaConnectionMgr;
import com.zallevan.officehelper.util.Util;

/**
 * 网络状态变化：有可用网络时重建mina连接，断网时暂停重连
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as disconnected, and an
		// active network must also report isConnected, so the manager always receives a definite
		// flag.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		Util.print("ConnectivityReceiver", "network connected: " + connected);
		MinaConnectionMgr.INSTANCE.changeNetworkStatus(connected);
	}
}
