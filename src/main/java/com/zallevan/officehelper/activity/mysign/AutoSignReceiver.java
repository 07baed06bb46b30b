/*
 * Passes every received broadcast intent to SignNoticeService.onReceive, which does all handling.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoSignReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SignNoticeService.onReceive(intent);
	}

}
