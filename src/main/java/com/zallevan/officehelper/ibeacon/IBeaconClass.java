/*
 * Parses iBeacon fields from raw BLE advertisement bytes. It finds the 0x02 0x15 marker, then
 * reads fixed offsets after it, and returns null when no marker fits.
 */
package com.zallevan.officehelper.ibeacon;

import android.bluetooth.BluetoothDevice;

/**
 * 从蓝牙扫描数据中解析ibeacon信息
 */
public class IBeaconClass {

	/**
	 * 扫描到的一个ibeacon
	 */
	public static class IBeacon {
		public String name;
		public int major;
		public int minor;
		public String proximityUuid;
		public String bluetoothAddress;
		public int txPower; // 1米处的信号强度
		public int rssi;
	}

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 解析广播数据，数据中没有ibeacon前缀(0x02 0x15)时返回null
	 */
	public static IBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
		if (scanData == null) {
			return null;
		}
		// 厂商数据：2字节公司id，0x02 0x15，16字节uuid，2字节major，2字节minor，1字节txPower
		int startByte = -1;
		// The bound i + 24 < length keeps the last read, at startByte + 24, inside the array; the
		// marker is checked two bytes past i to skip the company id.
		for (int i = 0; i + 24 < scanData.length; i++) {
			if ((scanData[i + 2] & 0xff) == 0x02 && (scanData[i + 3] & 0xff) == 0x15) {
				startByte = i;
				break;
			}
		}
		if (startByte < 0) {
			return null;
		}
		IBeacon iBeacon = new IBeacon();
		// Major and minor are big-endian unsigned 16-bit values, e.g. bytes 0x01 0x02 give 258.
		iBeacon.major = ((scanData[startByte + 20] & 0xff) << 8) | (scanData[startByte + 21] & 0xff);
		iBeacon.minor = ((scanData[startByte + 22] & 0xff) << 8) | (scanData[startByte + 23] & 0xff);
		// Assigned without masking, so the byte is sign-extended, e.g. 0xC5 becomes -59.
		iBeacon.txPower = scanData[startByte + 24];
		iBeacon.rssi = rssi;

		StringBuilder uuid = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			int b = scanData[startByte + 4 + i] & 0xff;
			uuid.append(HEX[b >> 4]).append(HEX[b & 0x0f]);
			// Dashes after bytes 4, 6, 8 and 10 give the 8-4-4-4-12 hex layout.
			if (i == 3 || i == 5 || i == 7 || i == 9) {
				uuid.append('-');
			}
		}
		iBeacon.proximityUuid = uuid.toString();

		if (device != null) {
			iBeacon.bluetoothAddress = device.getAddress();
			iBeacon.name = device.getName();
		}
		return iBeacon;
	}
}
