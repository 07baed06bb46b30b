/*
 * A background service that feeds call-state changes and broadcast call records into one
 * CallMessageManager. onCreate starts call-state listening, creates the manager and registers a
 * receiver for the call-message action. The receiver hands the "callMsg" extra to addMessage, a
 * ringing state triggers onCallStart and the idle state triggers onCallEnd. onDestroy undoes both
 * registrations.
 */
package com.zallevan.officehelper.message.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallViewService extends Service {

    /**
     * Action that senders must broadcast, with the record in the "callMsg" extra, to reach
     * addMessage.
     */
    public static final String CALL_MSG_REC_BROADCAST = "callMessageRecieve";

    public static final String PREF_BOOL_HAS_CALLMESSAGE = "hasCallMessage";
    public static final String PREF_BOOL_CALL_STATUS = "callingStatus";

    /**
     * Uses the same log tag as the manager, so both classes log under one tag.
     */
    private static final String LOG_TAG = "CallMessageManager";

    private CallMsgReceiver mCallMsgReceiver;

    private TelephonyManager tpm;

    private MyPhoneStateListener mPhoneStateListener;

    private CallMessageManager mCallMessageManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener();
        tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        mCallMessageManager = new CallMessageManager(this);

        mCallMsgReceiver = new CallMsgReceiver();
        // Registered at runtime, so records are received only while the service is alive.
        registerReceiver(mCallMsgReceiver, new IntentFilter(CALL_MSG_REC_BROADCAST));

    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE stops the call-state callbacks that would otherwise keep calling into the
        // manager.
        tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(mCallMsgReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private class CallMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String callMessage = intent.getStringExtra("callMsg");
            mCallMessageManager.addMessage(callMessage);
        }
    }

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(LOG_TAG, "call idle ");
                    mCallMessageManager.onCallEnd();
                    break;
                // Answering only logs; the overlay stays up through the call until the idle state,
                // and outgoing calls never pass through ringing, so they show nothing.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(LOG_TAG, "call start ");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(LOG_TAG, "call in, number is: " + incomingNumber);
                    mCallMessageManager.onCallStart(incomingNumber);
                    break;
            }
        }
    }
}
