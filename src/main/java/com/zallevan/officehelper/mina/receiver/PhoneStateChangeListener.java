package com.zallevan.officehelper.mina.receiver;

import android.telephony.PhoneStateListener;

import com.zallevan.officehelper.mina.MinaConnectionMgr;
import com.zallevan.officehelper.util.Util;

public class PhoneStateChangeListener extends PhoneStateListener{
	
	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		Util.print("onDataConnectionStateChanged  State = "+getState(state));
		if(state == 2){
			MinaConnectionMgr.INSTANCE.changeNetworkStatus(true);
		}else if(-1!=state) {
			MinaConnectionMgr.INSTANCE.changeNetworkStatus(false);
		}
	}
	
	private String getState(int state){
		String s;
		switch (state) {
		case 0:
			s="DATA_DISCONNECTED";
			break;
		case 1:
			s="DATA_CONNECTING";
			break;
		case 2:
			s="DATA_CONNECTED";
			break;
		case 3:
			s="DATA_SUSPENDED";
			break;
		default:
			s="DATA_<UNKNOWN>";
			break;
		}
		return s;
	}
}
