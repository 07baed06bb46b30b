/*
 * Android service that hosts the server connection. On creation it starts the connection manager
 * and registers a mobile-data state listener and a connectivity broadcast receiver. On destruction
 * it unregisters both and disconnects. Startup and teardown run as tasks on the same single-thread
 * executor, so teardown runs after startup has finished and off the main thread.
 */
package com.zallevan.officehelper.mina;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zallevan.officehelper.mina.receiver.ConnectivityReceiver;
import com.zallevan.officehelper.mina.receiver.PhoneStateChangeListener;
import com.zallevan.officehelper.util.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushMessageService extends Service {
	
	
	private TelephonyManager telephonyManager;
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
	private PhoneStateListener phoneStateListener = new PhoneStateChangeListener();
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
		
	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched before the startup task is queued, because registerConnectivityReceiver uses it
		// on the executor thread.
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		executorService.submit(new Runnable(){
			@Override
			public void run() {
				Util.print(" PushMessageService start()...");
				MinaConnectionMgr.INSTANCE.init();
				registerConnectivityReceiver();
			}
		});
		
	}

	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        // Returns the base class result, which tells the system how to treat the service if its
        // process is killed.
        return super.onStartCommand(intent, START_STICKY, startId);  
    } 
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is only ever started.
		return null;
	}
	
	public static final String SERVICE_NAME="com.zallevan.officehelper.PushMessageService";
	public static Intent getIntent(){
		// Builds an intent whose action is SERVICE_NAME, used to start or stop this service.
		return new Intent(SERVICE_NAME);
	}

	@Override
	public void onDestroy() {
		executorService.submit(new Runnable(){
			@Override
			public void run() {
				Util.print(" PushMessageService stop()...");
				unregisterConnectivityReceiver();
				MinaConnectionMgr.INSTANCE.disconnect();
			}
		});
		// shutdown refuses new tasks but still runs the teardown task queued just before it.
		executorService.shutdown();
	}
	
	
	
	
	private void registerConnectivityReceiver() {
		Util.print("registerConnectivityReceiver()...");
		// Data connection changes reach PhoneStateChangeListener, which updates the manager's
		// network flag.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE); 
		IntentFilter filter = new IntentFilter();
		// 添加网络状态改变广播
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}
	
	private void unregisterConnectivityReceiver() {
		// unregisterReceiver throws if the receiver was never registered, for example when the
		// service is destroyed before startup ran. The catch keeps teardown going so disconnect
		// still runs.
		try{
		Util.print("unregisterConnectivityReceiver()...");
		if(telephonyManager != null){
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if(connectivityReceiver != null){
			unregisterReceiver(connectivityReceiver);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
