/*
 * A broadcast receiver whose onReceive body is empty, so each received broadcast is ignored.
 */
package com.zallevan.officehelper.serviceprotect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
