/*
 * Decides what to do with each beacon a scan reports. It looks up the configured device in
 * IBeaconDevicesCache, then filters it by its enabled flag, by signal-strength range and, for
 * PRIVATE devices, by the last-used domain. A beacon that passes all checks triggers its
 * configured action: automatic sign-in or sign-out through AutoSignManager, each followed by an
 * in-package broadcast, or a meeting sign-in through MeetingAutoSign. Every method is static and
 * no state is kept.
 */
package com.zallevan.officehelper.ibeacon;

import android.content.Intent;

import com.zallevan.officehelper.activity.meeting.MeetingAutoSign;
import com.zallevan.officehelper.activity.mysign.AutoSignManager;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.IBeaconDevicesCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class IBeaconControl {

	/**
	 * Broadcast action and extra keys used by sendIBeaconBroadcast; the type extra carries
	 * SIGN_IBEACON_TYPE_IN or SIGN_IBEACON_TYPE_OUT.
	 */
	public final static String ACTION_FOUND_SIGN_IBEACON = "action_found_sign_ibeacon";
	public final static String EXT_IBEACON_INFO = "ext_ibeacon_info";
	public final static String EXT_SIGN_IBEACON_TYPE = "ext_found_sign_type";
	private static final int IBEACON_ENABLE_FALSE = 0;
	private static final int IBEACON_ENABLE_TRUE = 1;
	public static final int SIGN_IBEACON_TYPE_OUT = 0;
	public static final int SIGN_IBEACON_TYPE_IN = 1;

	/**
	 * Multipliers applied to rssi before it is compared with txPower. With negative dBm values a
	 * larger rate makes the test stricter, so FAR accepts the weakest signals and VERYNEAR needs
	 * the strongest.
	 */
	private static final float DISTANCE_NEAR_RATE = 1f; // 正常近的参数
	private static final float DISTANCE_FAR_RATE = 0.6111111f; // 正常远的参数
	private static final float DISTANCE_VERYNEAR_RATE = 1.375f; // 正常很近的参数（码值相对于阀值要高

	public static void foundDevices(IBeaconClass.IBeacon firstIb) {
		IBeaconDeviceDTO dto = IBeaconDevicesCache.getIBeaconDeviceByScan(firstIb);
		// Beacons with no configured device in the cache are ignored.
		if (null != dto) {
			if (!dto.getFlag()) {
				Util.printVerbose(firstIb.proximityUuid + "设备未启用,忽略");
				return;
			}
			if (!isDistanceValid(firstIb, dto)) {
				Util.printVerbose(firstIb.proximityUuid + "距离不在有效范围,忽略");
				return;
			}
			switch (dto.getAuthority()) {
			case PRIVATE:
				if (!isCurrentDomain(dto.getDomain())) {
					Util.printVerbose(dto.getDomain() + "不是当前域");
					return;
				}
				break;
			default:
				break;
			}
			Util.printVerbose("发现有效设备：" + getDes(firstIb));

			// Sign_Dot and Sign_Welcome reach default and do nothing here.
			switch (dto.getAction()) {
			case Sign_Start:
				// 有效区域内自动开始签到
				AutoSignManager.autoSignIn(dto.getLat(), dto.getLng(),
						dto.getDomain(), dto.getContent(), dto.getDescr());
				 sendIBeaconBroadcast(SIGN_IBEACON_TYPE_IN,dto);
				break;
			case Sign_End:
				// 有效区域内自动结束签到
				AutoSignManager.autoSignOut(dto.getLat(), dto.getLng(),
						dto.getDomain(), dto.getContent(), dto.getDescr());
				sendIBeaconBroadcast(SIGN_IBEACON_TYPE_OUT,dto);
				break;
			case Sign_Meeting:
				// 有效区域内自动会议签到
				MeetingAutoSign.SignMeeting(dto.getParam1(), dto.getParam2());
				break;
			default:
				break;
			}
		}
	}

	private static void sendIBeaconBroadcast(int shouldSignIn,
			IBeaconDeviceDTO dto) {
		Intent intent = new Intent();
		intent.setAction(ACTION_FOUND_SIGN_IBEACON);
		intent.putExtra(EXT_IBEACON_INFO, dto);
		intent.putExtra(EXT_SIGN_IBEACON_TYPE, shouldSignIn);
		// Limiting the intent to this app's package keeps the device data from reaching receivers
		// in other apps.
		intent.setPackage(MyApplication.getContext().getPackageName());
		MyApplication.getContext().sendBroadcast(intent);
	}

	private static boolean isCurrentDomain(String domain) {
		return StringUtil.null2blank(domain).equals(PrefName.getLastDomain());
	}

	private static boolean isDistanceValid(IBeaconClass.IBeacon firstIb, IBeaconDeviceDTO dto) {
		boolean result = false;
		// Example with rssi -70 and txPower -59: FAR gives -42.8 >= -59, so it is valid; NEAR
		// gives -70 and VERYNEAR gives -96.25, so both are invalid.
		switch (dto.getActionRange()) {
		case DETECTED:
			result = true;
			break;
		case FAR:
			result = firstIb.rssi * DISTANCE_FAR_RATE >= firstIb.txPower;
			break;
		case NEAR:
			result = firstIb.rssi * DISTANCE_NEAR_RATE >= firstIb.txPower;
			break;
		case VERYNEAR:
			result = firstIb.rssi * DISTANCE_VERYNEAR_RATE >= firstIb.txPower;
		default:
			break;
		}
		return result;
	}

	private static String getDes(IBeaconClass.IBeacon firstIb) {
		return null != firstIb ? firstIb.bluetoothAddress + "/"
				+ firstIb.proximityUuid + "/" + firstIb.name + "/"
				+ firstIb.major + "/" + firstIb.minor + "/" + firstIb.rssi
				+ "/" + firstIb.txPower : "";
	}
}
