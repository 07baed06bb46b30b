package com.zallevan.officehelper.ibeacon;

/**
 * Each value picks the rate that IBeaconControl.isDistanceValid applies to rssi.
 */
public enum IBeaconActionRangeEnum {
	DETECTED, // 发现设备的初始调用,该状态下操作不分大小
	FAR,// 远处发现
	NEAR,//附近发现
	VERYNEAR, //临近发现
}
