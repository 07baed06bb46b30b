/*
 * Converts mobile data connection states into the connection manager's network flag. A connected
 * state starts a connection attempt, and the unknown state changes nothing.
 */
package com.zallevan.officehelper.mina.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zallevan.officehelper.mina.MinaConnectionMgr;
import com.zallevan.officehelper.util.Util;

public class PhoneStateChangeListener extends PhoneStateListener{
	
	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		Util.print("onDataConnectionStateChanged  State = "+getState(state));
		if(state == TelephonyManager.DATA_CONNECTED){
			MinaConnectionMgr.INSTANCE.changeNetworkStatus(true);
		}else if(TelephonyManager.DATA_UNKNOWN!=state) {
			MinaConnectionMgr.INSTANCE.changeNetworkStatus(false);
		}
	}
	
	/**
	 * Produces a label used only for the log line.
	 */
	private String getState(int state){
		String s;
		switch (state) {
		case TelephonyManager.DATA_DISCONNECTED:
			s="DATA_DISCONNECTED";
			break;
		case TelephonyManager.DATA_CONNECTING:
			s="DATA_CONNECTING";
			break;
		case TelephonyManager.DATA_CONNECTED:
			s="DATA_CONNECTED";
			break;
		case TelephonyManager.DATA_SUSPENDED:
			s="DATA_SUSPENDED";
			break;
		default:
			s="DATA_<UNKNOWN>";
			break;
		}
		return s;
	}
}
