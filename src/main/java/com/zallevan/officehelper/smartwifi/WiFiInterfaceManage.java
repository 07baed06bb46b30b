/*
 * Builds request URLs for the Wi-Fi portal endpoints (online check, guest account, refresh, login,
 * history, offline) and supplies the SSID the device should be on. In local mode, endpoint
 * templates come from a server base URL in preferences plus fixed paths. Otherwise they come from
 * a SQLite table that updateInterface fills, where a row is chosen by the device IP falling within
 * that row's numeric range. Database lookups return null until updateInterface has stored rows.
 * Each builder keeps its template up to the first '?' and appends query parameters, some of them
 * read from preferences.
 */
package com.zallevan.officehelper.smartwifi;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.WiFiInterface;
import com.zallevan.officehelper.protocol.result.WiFiInterfaceResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.ContentValueUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WiFiInterfaceManage {

	private static final String LOG_TAG = "newSmartWiFi";

	private static final String ISONLINE_URL = "/isOnline?";
	private static final String GUEST_URL = "/applyAccountJson?";
	private static final String REFRESH_URL = "/accessNetwork?";
	private static final String ACCESS_URL = "/authenticationLogin?";
	private static final String HISTORY_URL = "/getHistory?";
	private static final String OFFLINE_URL = "/offline?";

	private Context mContext;
	private WiFiConnect mWiFiConnect;
	private SharedPreferences mPref;

	private DataBase mDatabaseHelper;

	/**
	 * Read once in the constructor, so a later change to the preference is not picked up by an
	 * existing instance.
	 */
	private boolean useLocalSetting = false;
	private String localWiFiServerUrl;

	public interface OnUpdateComplete {
		void onComplate();
	}

	/**
	 * Fired after success, failure or error alike, so a caller waiting on a refresh always
	 * continues; when null, nothing is notified.
	 */
	private OnUpdateComplete onUpdateComplete;

	public void setOnUpdateComplete(OnUpdateComplete onUpdateComplete) {
		this.onUpdateComplete = onUpdateComplete;
	}

	private RequestResult getInterfaceResult;

	public WiFiInterfaceManage(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences(
				"smartofficepreferences", Context.MODE_PRIVATE);
		mDatabaseHelper = new DataBase(mContext, "WSOH",
				null, DataBase.DATABASE_VERSION);
		mWiFiConnect = new WiFiConnect(mContext);
		useLocalSetting = mPref.getBoolean("smartWifiUseLocal", false);
		localWiFiServerUrl = mPref.getString("smartWifiServerIp",
				"http://10.1.0.1:8080");

		// On success, the stored rows are replaced before the listener is told the update is
		// complete.
		getInterfaceResult = new RequestResult() {

			@Override
			public void onSuccess(Object object) {
				WiFiInterfaceResult result = (WiFiInterfaceResult) object;
				saveInterfaceStrings(result.getRows());
				if (onUpdateComplete != null) {
					onUpdateComplete.onComplate();
				}
			}

			@Override
			public void onFailure(CharSequence failureInfo) {
				Util.print(failureInfo);
				if (onUpdateComplete != null) {
					onUpdateComplete.onComplate();
				}
			}

			@Override
			public void OnErrorResult(CharSequence errorInfo) {
				Util.print(errorInfo);
				if (onUpdateComplete != null) {
					onUpdateComplete.onComplate();
				}
			}
		};
	}

	/**
	 * Fetches the enterprise parameters from the helper server; getInterfaceResult handles the
	 * response and the listener call.
	 */
	public void updateInterface() {
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/wifi/getEntParas", null, "GET",
				ProtocolType.GETWIFIINTERFACE, getInterfaceResult);
	}

	public String getIsOnlineStr(String userId, String userIp) {
		String url = getInterfaceUrl("isonlineurl");
		if (url == null) {
			return null;
		}
		// Cuts the template just after its first '?'. If the template has no '?', indexOf gives
		// -1, the cut leaves an empty string, and only the parameters remain.
		url = url.substring(0, url.indexOf("?") + 1);
		url = url + "userId=" + userId + "&userIp=" + userIp + "&domainId="
				+ mPref.getString("lastdomain", "");
		Log.i(LOG_TAG, "isonlien interface is: " + url);
		return url;
	}

	public String getGuestStr() {
		String url;
		// When Wi-Fi is off there is no usable IP for the range match, so the first stored row is
		// used directly. With Wi-Fi on, the first row is also the fallback when no range matches.
		if (mWiFiConnect.isWifiOpen()) {
			url = getInterfaceUrl("guesturl");
			if (url == null) {
				url = getFixedInterfaceUrl("guesturl");
			}
		} else {
			url = getFixedInterfaceUrl("guesturl");
		}
		if (url == null) {
			return null;
		}
		Log.i(LOG_TAG, "guest interface is: " + url);
		url = url.substring(0, url.indexOf("?") + 1);
		url = url + "token=" + mPref.getString("currenttoken", "");
		return url;
	}

	public String getRefreshStr(String userId, String userIp) {
		String url = getInterfaceUrl("refreshurl");
		if (url == null) {
			return null;
		}
		url = url.substring(0, url.indexOf("?") + 1);
		url = url + "userId=" + userId + "&userIp=" + userIp + "&domainId="
				+ mPref.getString("lastdomain", "");
		Log.i(LOG_TAG, "refresh interface is: " + url);
		return url;
	}

	public String getAccessStr(String userId, String password) {
		String url = getInterfaceUrl("accessurl");
		if (url == null) {
			return null;
		}
		url = url.substring(0, url.indexOf("?") + 1);
		String model = Build.MODEL;
		// Manufacturer and model are each cut to 10 characters, their spaces become '-', and the
		// two are joined with '-'. For example, "ab cd" and "Phone X Pro Max" become
		// "ab-cd-Phone-X-Pr".
		if (model.length() > 10) {
			model = model.substring(0, 10);
		}
		model = model.replaceAll(" ", "-");
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer.length() > 10) {
			manufacturer = manufacturer.substring(0, 10);
		}
		manufacturer = manufacturer.replaceAll(" ", "-");
		model = manufacturer + "-" + model;

		String encodedPassword;
		// Only the password is URL-encoded. If UTF-8 is reported unsupported, the raw password is
		// sent instead.
		try {
			encodedPassword = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedPassword = password;
		}
		url = url + "userId=" + userId + "&password=" + encodedPassword
				+ "&deviceType=" + model + "&domainId="
				+ mPref.getString("lastdomain", "");
		// the password is masked in the log
		Log.i(LOG_TAG, "access interface is: "
				+ url.replace("&password=" + encodedPassword, "&password=***"));
		return url;

	}

	public String getHistoryStr(String userId, String cdrId, String length) {
		String url;
		// Uses the same Wi-Fi-off and no-match fallback as getGuestStr.
		if (mWiFiConnect.isWifiOpen()) {
			url = getInterfaceUrl("historyurl");
			if (url == null) {
				url = getFixedInterfaceUrl("historyurl");
			}
		} else {
			url = getFixedInterfaceUrl("historyurl");
		}

		if (url == null) {
			return null;
		}
		url = url.substring(0, url.indexOf("?") + 1);
		String token = mPref.getString("currenttoken", "");
		url = url + "userId=" + userId + "&cdrId=" + cdrId + "&length="
				+ length + "&token=" + token
				+ "&domainId=" + mPref.getString("lastdomain", "");
		// the token is masked in the log
		Log.i(LOG_TAG, "history interface is: "
				+ url.replace("&token=" + token, "&token=***"));
		return url;
	}

	public String getOfflineStr(String userIp) {
		String url = getInterfaceUrl("offlineurl");
		if (url == null) {
			return null;
		}
		url = url.substring(0, url.indexOf("?") + 1);
		// The offline request carries only the IP, with no user or domain parameter.
		url = url + "userIp=" + userIp;
		Log.i(LOG_TAG, "offlien interface is: " + url);
		return url;
	}

	/**
	 * Reuses the interface lookup with the "ssid" name. In local mode this reads the "wifiname"
	 * preference, which defaults to "Smart_WiFi".
	 */
	public String getssidStr() {
		String ssid = getInterfaceUrl("ssid");
		if (ssid == null) {
			return null;
		}
		Log.i(LOG_TAG, "correct ssid is: " + ssid);
		return ssid;
	}

	/**
	 * In local mode, returns a one-element list. Otherwise returns one SSID per stored row,
	 * keeping duplicates. An empty table yields null rather than an empty list.
	 */
	public List<String> getValidSsids() {
		List<String> ssids = new ArrayList<>();

		if (useLocalSetting) {
			ssids.add(getssidStr());
		} else {
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			Cursor cursor = db.query("wifi_interface_table", null, null,
					null, null, null, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String string = cursor.getString(cursor
						.getColumnIndex("ssid"));
				ssids.add(string);
				cursor.moveToNext();
			}
			cursor.close();
		}

		return ssids;
	}

	/**
	 * In local mode, maps each known name to the base URL plus its fixed path, and an unknown name
	 * gives null. Otherwise, converts the current IP to a number, takes the first row whose range
	 * contains it, and reads the column named by interfaceName. If no row matches, the result is
	 * null.
	 */
	private String getInterfaceUrl(String interfaceName) {
		String url = null;
		if (useLocalSetting) {
			if ("isonlineurl".equals(interfaceName)) {
				url = localWiFiServerUrl + ISONLINE_URL;
			} else if ("guesturl".equals(interfaceName)) {
				url = localWiFiServerUrl + GUEST_URL;
			} else if ("refreshurl".equals(interfaceName)) {
				url = localWiFiServerUrl + REFRESH_URL;
			} else if ("accessurl".equals(interfaceName)) {
				url = localWiFiServerUrl + ACCESS_URL;
			} else if ("historyurl".equals(interfaceName)) {
				url = localWiFiServerUrl + HISTORY_URL;
			} else if ("offlineurl".equals(interfaceName)) {
				url = localWiFiServerUrl + OFFLINE_URL;
			} else if ("ssid".equals(interfaceName)) {
				url = mPref.getString("wifiname", "Smart_WiFi");
			}
		} else {
			String ipStr = mWiFiConnect.getIpAddress();
			Log.i(LOG_TAG, "current IP is: " + ipStr);
			long ipLong = ipToLong(ipStr);
			Log.i(LOG_TAG, "current IP long is: " + ipLong);
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			// Both bounds are inclusive, and the bound values are passed as strings of the numeric
			// IP.
			Cursor cursor = db.query("wifi_interface_table", null,
					"ipstartlong <= ? and ipendlong >= ?", new String[] { "" + ipLong,"" + ipLong },
					null, null, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();

			url = cursor.getString(cursor.getColumnIndex(interfaceName));
			cursor.close();

		}
		return url;

	}

	/**
	 * Ignores the device IP and reads the named column from the first row the query returns.
	 */
	private String getFixedInterfaceUrl(String interfaceName) {
		String url = null;

		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query("wifi_interface_table", null,
				null,
				null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();

		url = cursor.getString(cursor.getColumnIndex(interfaceName));
		cursor.close();
		return url;
	}

	/**
	 * A null list leaves the table as it is. Otherwise, all rows are deleted and the new ones
	 * inserted in a single transaction, so an empty list clears the table. The ipstartlong and
	 * ipendlong columns are precomputed so that the range query compares numbers rather than
	 * dotted strings.
	 */
	protected void saveInterfaceStrings(List<WiFiInterface> wiFiInterfaces) {
		if (wiFiInterfaces != null) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			db.beginTransaction();
			db.delete("wifi_interface_table", null, null);

			for (WiFiInterface wiFiInterface : wiFiInterfaces) {
				ContentValues values = ContentValueUtil
						.getDataValues(wiFiInterface);
				values.put("ipstartlong", ipToLong(wiFiInterface.getIpstart()));
				values.put("ipendlong", ipToLong(wiFiInterface.getIpend()));
				db.insert("wifi_interface_table", null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public static long ipToLong(String strIp) {
		Long[] ip = new Long[4];
		// 先找到IP地址字符串中.的位置
		String[] ips = strIp.split("\\.");
		// 将每个.之间的字符串转换成整型
		ip[0] = Long.parseLong(ips[0]);
		ip[1] = Long.parseLong(ips[1]);
		ip[2] = Long.parseLong(ips[2]);
		ip[3] = Long.parseLong(ips[3]);

		return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
	}

	/**
	 * Returns false when no expected SSID can be found or when StringUtil.isSsidSame reports that
	 * the current SSID differs from it.
	 */
	public boolean isCorrectSsid() {
		String ssid = getssidStr();
		if (ssid != null) {
			if (!StringUtil.isSsidSame(ssid, mWiFiConnect.getCurrentSSID())) {
				return false;
			}
		} else {
			return false;
		}
		return true;

	}
}
