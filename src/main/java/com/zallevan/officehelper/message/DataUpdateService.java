/*
 * Background service that keeps unread messages up to date. onCreate registers a receiver for the
 * "updatemessage" broadcast, sends a status broadcast and schedules a repeating alarm. The alarm
 * restarts this service, and each start runs onStartCommand, which fetches messages through
 * MessageDataUpdate. The receiver runs the same fetch on demand, and onDestroy unregisters it.
 */
package com.zallevan.officehelper.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据更新Service
 */
public class DataUpdateService extends Service {

	/**
	 * Public keys and action names that other code can use; UPDATE_MESSAGE_ACTION is the one this
	 * service listens for.
	 */
	public static final int UPDATE_CONTACT = 0X1;//更新公司通讯录关键字
	public static final int UPDATE_MESSAGE = 0X2;//更新未读消息关键字
	public static final String CONTACT_UPDATE_COMPLATE = "contactupdatecomplate";
	public static final String MESSAGE_UPDATE_COMPLATE = "messageupdatecomplate";
	public static final String UPDATE_MESSAGE_ACTION = "updatemessage";
	/**
	 * 1000*60*5 = 300,000 ms, five minutes between alarm starts.
	 */
	private static final int MESSAGE_UPDATE_CYCLE = 1000*60*5;//5分钟
	private static final int MESSAGE_UPDATE_DELAY = 0;
	private static Handler handler = new Handler(Looper.myLooper());
	
	private Timer messageTimer = null;
	private TimerTask messageTimerTask = null;
	private SharedPreferences mSharedPreferences;
	
	
	private UpdateMessageReceiver updateMessageReceiver;//更新消息监听
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		/**
		 * 启动时获取数据
		 */
		super.onCreate();
		mSharedPreferences = getSharedPreferences("smartofficepreferences", MODE_PRIVATE);
		//添加广播监听
		updateMessageReceiver = new UpdateMessageReceiver();
		// Any sender of an "updatemessage" broadcast makes this service fetch messages at once,
		// without waiting for the alarm.
		registerReceiver(updateMessageReceiver, new IntentFilter(
				UPDATE_MESSAGE_ACTION));		
		
		// Tells listeners of this action that the update service has started.
		Intent statusIntent=new Intent();
		statusIntent.setAction("com.zallevan.officehelper.action.METHOD");//发送消息
		DataUpdateService.this.sendBroadcast(statusIntent);
		startMessgeTimer();
		Util.print("---------->data update service onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the first start and on every alarm start, since the alarm's PendingIntent
		// targets this service.
		getMsgs();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The receiver must be unregistered here, or it stays registered to a destroyed service.
		super.onDestroy();
		
		//解除更新消息广播
		unregisterReceiver(updateMessageReceiver);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * A wall-clock alarm that wakes the device and starts this service every five minutes.
	 */
	private synchronized void startMessgeTimer() {
		Intent it = new Intent(this, DataUpdateService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every call builds the same PendingIntent,
		// so cancel below finds the alarm set earlier.
		PendingIntent pi = PendingIntent.getService(MyApplication.getContext(),
				0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) MyApplication.getContext()
				.getSystemService(Context.ALARM_SERVICE);
		// Clears any existing alarm so that re-creating the service leaves only one schedule.
		am.cancel(pi);
		// With a delay of 0 the first alarm is due right away, and after that every 300,000 ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
				.getTimeInMillis() + MESSAGE_UPDATE_DELAY, MESSAGE_UPDATE_CYCLE,
				pi);
	}

	private void getMsgs(){
		Log.i("message", "start get new message");
		MessageDataUpdate.getInstance().updateMessageData(false);
		Log.i("message", "got new messages");
	}
	
	//接收更新消息
	private class UpdateMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("message", "to update message");
			// Same fetch as getMsgs; the false argument is passed unchanged.
			MessageDataUpdate.getInstance().updateMessageData(false);
			Log.i("message", "got new messages");
		}
	}
}
