/*
 * A service that does no work; onBind returns null, so binding clients receive no interface.
 */
package com.zallevan.officehelper.serviceprotect;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CoreService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
