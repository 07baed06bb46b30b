package com.zallevan.officehelper.ibeacon;

/**
 * Only Sign_Start, Sign_End and Sign_Meeting trigger work in IBeaconControl.foundDevices.
 */
public enum IBeaconActionEnum {

	Sign_Start, // 有效区域内自动开始签到
	Sign_End, //有效区域内自动结束签到
	Sign_Dot, //离卡片最近时点卡
	Sign_Meeting, //有效区域内自动会议签到
	Sign_Welcome, // 有效区域内弹出欢迎界面
}
