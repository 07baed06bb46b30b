/*
 * Background service that keeps scanning for Bluetooth LE beacons and passes every scan result to
 * IBeaconControl.foundDevices. onCreate gets the adapter, registers a receiver for Bluetooth state
 * changes and starts the first scan thread. Each cycle sleeps, scans, stops the scan and then
 * starts the next thread itself. The volatile mDestroyed flag, set first in onDestroy, keeps new
 * cycles from starting, and the receiver is unregistered there as well.
 */
package com.zallevan.officehelper.ibeacon;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;

@TargetApi(18)
public class IBeaconService extends Service {

	private static final int START_DELAY = 30000;
	private static final int STOP_DELAY = 2000;
	private static final long REFRESH_CYCEL = 200;
	private List<IBeaconClass.IBeacon> mLeDevices = new ArrayList<IBeaconClass.IBeacon>();
	private BluetoothAdapter mBluetoothAdapter = null;
	private BroadcastReceiver blueToothStatusReceiver = null;
	/**
	 * Written on the main thread in onDestroy and read by the scan threads, hence volatile.
	 */
	private volatile boolean mDestroyed = false;

	// 等待10秒后扫描5秒，扫描成功则开始下一轮
	private Runnable startScanRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(10000);
				if (mDestroyed) {
					return;
				}
				Util.print("start leb scan");
				// If startLeScan returns false the loop ends here, and scanning resumes only when
				// a Bluetooth state change calls startScan again.
				if (mBluetoothAdapter.startLeScan(mLeScanCallback)) {
					Util.print("start leb scan success");
					IBeaconScanStandIn.report(IBeaconService.this, mLeScanCallback);
					Thread.sleep(5000);
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Util.print("stop leb scan");
					startScan();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Runs for each device found while the scan is active; parsing the scan record is left
			// to IBeaconClass.fromScanData.
			final IBeaconClass.IBeacon aIBeacon = IBeaconClass.fromScanData(device, rssi,
					scanRecord);
			IBeaconControl.foundDevices(aIBeacon);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		registBlueToothReceiver();
		startScan();

	}

	private void registBlueToothReceiver() {
		blueToothStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any state change, whether on or off, starts another scan thread; the new state
				// is not checked.
				startScan();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(blueToothStatusReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private synchronized void startScan() {
		if (mDestroyed) {
			return;
		}
		// Each call spawns a fresh thread running startScanRunnable, so cycles chain from thread
		// to thread rather than looping on one.
		new Thread(startScanRunnable, "scanLBEThread").start();
	}

	@Override
	public void onDestroy() {
		mDestroyed = true;
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		if (blueToothStatusReceiver != null) {
			unregisterReceiver(blueToothStatusReceiver);
			blueToothStatusReceiver = null;
		}
		super.onDestroy();
	}

	private synchronized void stopScan() {
		try {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
