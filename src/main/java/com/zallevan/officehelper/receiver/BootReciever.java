/*
 * Starts the app's background services when this receiver gets a broadcast. It does not look at
 * the intent's action. It starts the ServiceManager service, then the sign notice service, and the
 * beacon service only on newer platforms.
 */
package com.zallevan.officehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zallevan.officehelper.activity.mysign.SignNoticeService;
import com.zallevan.officehelper.ibeacon.IBeaconService;
import com.zallevan.officehelper.mina.ServiceManager;
import com.zallevan.officehelper.util.Util;

/**
 * 
 *          开机自启动service
 * 
 */
public class BootReciever extends BroadcastReceiver {
	private static final String LOG_TAG = "receivermulticast";

	@Override
	public void onReceive(Context context, Intent intent) {
		startSevices(context);
	}
	
	private void startSevices(Context context) {
		Util.print("start auto service run");
		
		ServiceManager seriver = new ServiceManager(context);
		seriver.startService();
		
		Intent signService = new Intent(context, SignNoticeService.class);
		context.startService(signService);
		
		// API level 18 is the first Android level with the Bluetooth Low Energy APIs, so on older
		// devices the beacon service is not started.
		if (Build.VERSION.SDK_INT >= 18) {
			Intent ibeaconService = new Intent(context, IBeaconService.class);
			context.startService(ibeaconService);
		}
	}
}
