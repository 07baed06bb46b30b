package com.zallevan.officehelper.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.zallevan.officehelper.util.Util;

/**
 * 蓝牙扫描的替身：蓝牙是设备，每轮扫描时把设置中列出的ibeacon当作扫描到的广播交给扫描回调。
 * 设置为 SharedPreferences 文件 "ibeacon_scan" 的 "beacons"：每个ibeacon写作
 * uuid,major,minor,rssi,txPower，多个之间以 ';' 分隔。没有设置时什么也不报告。
 */
public class IBeaconScanStandIn {

	public static final String PREF_NAME = "ibeacon_scan";
	public static final String KEY_BEACONS = "beacons";

	public static void report(Context context, BluetoothAdapter.LeScanCallback callback) {
		String beacons = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_BEACONS, null);
		if (beacons == null) {
			return;
		}
		for (String beacon : beacons.split(";")) {
			String[] f = beacon.trim().split(",");
			if (f.length < 5) {
				continue;
			}
			try {
				String uuid = f[0].trim().replace("-", "");
				int major = Integer.parseInt(f[1].trim());
				int minor = Integer.parseInt(f[2].trim());
				int rssi = Integer.parseInt(f[3].trim());
				int txPower = Integer.parseInt(f[4].trim());
				callback.onLeScan(null, rssi, scanRecord(uuid, major, minor, txPower));
			} catch (RuntimeException e) {
				Util.print("ibeacon setting error: " + beacon);
			}
		}
	}

	/** ibeacon广播：flags，厂商数据(0x4c00)，0x02 0x15，16字节uuid，major，minor，txPower */
	private static byte[] scanRecord(String uuid, int major, int minor, int txPower) {
		byte[] record = new byte[30];
		record[0] = 0x02;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = 0x1a;
		record[4] = (byte) 0xff;
		record[5] = 0x4c;
		record[6] = 0x00;
		record[7] = 0x02;
		record[8] = 0x15;
		for (int i = 0; i < 16; i++) {
			record[9 + i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
		}
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) txPower;
		return record;
	}
}
