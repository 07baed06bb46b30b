/*
 * Logs this device on to and off from a WiFi gateway over HTTP and reports every outcome as a
 * Message to the Handler given at construction. connect and logout start a background thread that
 * asks the gateway for the current status, sends a logon or logout request, waits 5 s and checks
 * again until the status settles or 5 requests have been sent. getGuest, connectWiFi and
 * getValidWiFi each run one job on their own thread, and timerUpdateInfo refreshes user info every
 * 3 minutes on a Timer thread. All threads share the cancel flag and the logonTimes counter, and
 * cancel() only silences messages without ending any running work.
 */
package com.zallevan.officehelper.smartwifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.model.WiFiUserInfo;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiManage {
	/**
	 * Message.what codes for the caller's Handler: FAILED and ERROR carry a localized text in obj,
	 * LOGON_SUCCESS and UPDATE_INFO a WiFiUserInfo, GET_VALID_WIFI a List of SSID strings and
	 * GET_GUEST_SUCCESS the raw reply string, while CONNECT_SUCCESS and LOGOUT_SUCCESS carry no
	 * obj.
	 */
	public static final int LOGON_SUCCESS = 10;
	public static final int FAILED = 11;
	public static final int ERROR = 12;
	public static final int LOGOUT_SUCCESS = 13;
	public static final int UPDATE_INFO = 14;
	public static final int GET_VALID_WIFI = 15;
	public static final int GET_GUEST_SUCCESS = 16;
	public static final int CONNECT_SUCCESS = 20;
	
	/**
	 * Status numbers read from the online-check reply, the integer after '='; -1 is only the local
	 * default when no number could be read, and both status switches then stop without acting.
	 */
	private static final int WIFI_STATUS_NO_LOGIN = 0;
	private static final int WIFI_STATUS_LOGON_ON_OTHER_DEVICE = 1;
	private static final int WIFI_STATUS_HAS_LOGIN= 2;
	private static final int WIFI_STATUS_IS_MAX= 3;
	private static final int WIFI_STATUS_OTHER_LOGIN = 4;
	private static final int WIFI_STATUS_ERROR = -1;
	
	private static final int TRY_GET_WIFI_STATUS_DELAY = 5*1000; // 尝试再次检测状态之前等待的时间
	// 登录尝试最大次数
	private static final int TRY_CONNECT_WIFI_MAX_TIMES = 5;
	
	/**
	 * 180000 ms is 3 minutes, used both as the first delay and as the period of the refresh timer.
	 */
	private static final int UPDATE_INFO_CYCLE = 180000;
	
	private static final String LOG_TAG = "newSmartWiFi";
	private Context mContext;
	private WiFiConnect mWiFiConnect;
	private WiFiInterfaceManage mWiFiInterfaceManage;
	private Handler handle;
	private SharedPreferences mPref;
	/**
	 * Volatile because cancel() is called from the caller's thread while worker threads and the
	 * timer thread read it; connect, logout and getGuest set it back to false, connectWiFi and
	 * getValidWiFi do not.
	 */
	private volatile boolean cancel = false;
	
	/**
	 * Counts requests sent in the current logon or logout run; connect and logout reset it to 0,
	 * and both runs use the same field.
	 */
	private int logonTimes = 0;
	
	private Timer updateInfoTimer;
	/**
	 * One TimerTask instance for the object's lifetime; java.util.Timer refuses to schedule a task
	 * twice, so timerUpdateInfo can succeed only once per instance.
	 */
	private TimerTask updateInfo = new TimerTask() {
		
		@Override
		public void run() {
			// Checked on every tick: once cancel is set, the task and the whole Timer stop at the
			// next tick, and that cancelled Timer cannot take a new schedule.
			if (cancel) {
				updateInfo.cancel();
				updateInfoTimer.cancel();
			} else {
				// getUserInfo may already have sent FAILED or ERROR; a null result here only skips
				// the UPDATE_INFO message.
				WiFiUserInfo wiFiUserInfo = getUserInfo();
				if (wiFiUserInfo != null) {
					Message msg = new Message();
					msg.what = UPDATE_INFO;
					msg.obj = wiFiUserInfo;
					sendWiFiMessage(msg);
				}
			}
		}
	};
	
	public WiFiManage(Context context, Handler handle) {
		mContext = context;
		// This private preferences file supplies userid and userpasswd and receives
		// wifiloginlongtime on each logon request.
		mPref = mContext.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		mWiFiConnect = new WiFiConnect(mContext);
		this.handle = handle;
		mWiFiInterfaceManage = new WiFiInterfaceManage(mContext);
	}
	
	public boolean isCorrectSsid() {
		return mWiFiInterfaceManage.isCorrectSsid();
	}
	
	/**
	 * The SSID check runs on the caller's thread, so a wrong network sends FAILED at once; only
	 * when it passes are the counter reset and the status loop started on a new thread.
	 */
	public void connect() {
		cancel = false;
		if (!isCorrectSsid()) {
			onSsidError();
		} else {
			logonTimes = 0;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					switchStatus();				
				}
			}).start();
		}
	}
	
	/**
	 * Same guard as connect, but starts the logout loop, which shares logonTimes with the logon
	 * loop.
	 */
	public void logout() {
		cancel = false;
		if (!isCorrectSsid()) {
			onSsidError();
		} else {
			logonTimes = 0;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					switchLogoutStatus();				
				}
			}).start();
		}
	}
	
	/**
	 * No SSID check here: a missing guest URL sends FAILED, a null reply sends ERROR with the
	 * network name appended, and any of the caught exceptions sends ERROR with the server text.
	 */
	public void getGuest() {
		cancel = false;
		new Thread(new Runnable() {		
			@Override
			public void run() {
				String getGuest = mWiFiInterfaceManage.getGuestStr();					
				Log.i(LOG_TAG, "getGuest string is: " + getGuest);
				Message msg = new Message();
				if (getGuest == null) {
					msg.what = FAILED;
					msg.obj = mContext.getString(R.string.wifi_error_no_interface_info);
					sendWiFiMessage(msg);
				} else {
					try {
						String GuestInfo = HttpRequest.GET_String(getGuest);
						if (GuestInfo != null) {
							msg.what = GET_GUEST_SUCCESS;
							msg.obj = GuestInfo;
							sendWiFiMessage(msg);
						} else {
							msg.what = ERROR;
							msg.obj = mContext.getString(R.string.can_not_connect_smart_wifi) + mWiFiInterfaceManage.getssidStr();
							sendWiFiMessage(msg);
						}
					} catch (UnsupportedEncodingException e) {							
						e.printStackTrace();
						msg.what = ERROR;
						msg.obj = mContext.getString(R.string.connect_server_error);
						sendWiFiMessage(msg);
					} catch (IllegalStateException e) {							
						e.printStackTrace();
						msg.what = ERROR;
						msg.obj = mContext.getString(R.string.connect_server_error);
						sendWiFiMessage(msg);
					} catch (IOException e) {							
						e.printStackTrace();
						msg.what = ERROR;
						msg.obj = mContext.getString(R.string.connect_server_error);
						sendWiFiMessage(msg);
					} catch (InvocationTargetException e) {							
						e.printStackTrace();
						msg.what = ERROR;
						msg.obj = mContext.getString(R.string.connect_server_error);
						sendWiFiMessage(msg);
					} catch (NoSuchMethodException e) {							
						e.printStackTrace();
						msg.what = ERROR;
						msg.obj = mContext.getString(R.string.connect_server_error);
						sendWiFiMessage(msg);
					} catch (InstantiationException e) {							
						e.printStackTrace();
						msg.what = ERROR;
						msg.obj = mContext.getString(R.string.connect_server_error);
						sendWiFiMessage(msg);
					} catch (IllegalAccessException e) {							
						e.printStackTrace();
						msg.what = ERROR;
						msg.obj = mContext.getString(R.string.connect_server_error);
						sendWiFiMessage(msg);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Joins the named network as an open one, passing no password and WIFICIPHER_NOPASS; success
	 * sends CONNECT_SUCCESS and failure sends FAILED naming the configured SSID.
	 */
	public void connectWiFi(final String ssid) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.i(LOG_TAG, "start connect to wifi");
				if (mWiFiConnect.connect(ssid, null, WiFiConnect.WifiCipherType.WIFICIPHER_NOPASS)) {
					Message msg = new Message();
					msg.what = CONNECT_SUCCESS;
					sendWiFiMessage(msg);
					Log.i(LOG_TAG, "connect to wifi success");
				} else {
					Message msg = new Message();
					msg.what = FAILED;
					msg.obj = mContext.getString(R.string.can_not_connect_smart_wifi) + mWiFiInterfaceManage.getssidStr();
					sendWiFiMessage(msg);
					Log.i(LOG_TAG, "connect to wifi failed");
				}
			}
		}).start();
	}
	
	/**
	 * Scans first because an empty or null scan must be reported as no WiFi found before the
	 * configured list is even read.
	 */
	public void getValidWiFi() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<String> useAbleSSid = getUseAbleSSidList();
				if (useAbleSSid == null) {
					Message msg = new Message();
					msg.what = FAILED;
					msg.obj = mContext.getString(R.string.wifi_can_not_found_wifi);
					sendWiFiMessage(msg);
				} else {
					List<String> correctSsid = getCorrectSSidList();
					if (correctSsid == null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.obj = mContext.getString(R.string.wifi_error_no_interface_info);
						sendWiFiMessage(msg);
					} else {
						// For each scanned SSID the inner loop adds the first configured SSID that
						// isSsidSame accepts and then breaks, so the list holds the configured
						// spelling in scan order, at most one entry per scanned SSID.
						List<String> validSsid = new ArrayList<String>();
						for (String useAbleSsidStr : useAbleSSid) {
							for (String correctSsidStr : correctSsid) {
								if (StringUtil.isSsidSame(useAbleSsidStr, correctSsidStr)) {
									validSsid.add(correctSsidStr);
									break;
								}
							}
						}
						Message msg = new Message();
						msg.what = GET_VALID_WIFI;
						msg.obj = validSsid;
						sendWiFiMessage(msg);
					}
				}
			}
		}).start();
	}
	
	private List<String> getCorrectSSidList() {
		return mWiFiInterfaceManage.getValidSsids();
	}
	
	/**
	 * Returns null when the scan gives null and an empty list when it gives no results; duplicate
	 * SSIDs from several access points are dropped by exact match, keeping first-seen order.
	 */
	private List<String> getUseAbleSSidList() {
		List<String> ssidList = null;
		List<ScanResult> results  = mWiFiConnect.getAbleWifis();
		if (results != null) {
			ssidList = new ArrayList<String>();
			for (ScanResult result : results) {
				if (!ssidList.contains(result.SSID)) {
					ssidList.add(result.SSID);
				}
			}
		} 
		
		return ssidList;
	}
	
	private void onSsidError() {
		Message msg = new Message();
		msg.what = FAILED;
		msg.obj = mContext.getString(R.string.wifi_error_ssid_error);
		sendWiFiMessage(msg);
	}
	
	/**
	 * Status 0 or 1 leads to a logon, 2 reports the fetched user info as LOGON_SUCCESS, 3 reports
	 * the account limit, and 4 logs the other session out, waits 5 s and logs on; -1 and unknown
	 * values end the run here.
	 */
	private void switchStatus() {
		int currentStatus = isOnline();
		Message msg = new Message();
		switch (currentStatus) {
		case WIFI_STATUS_NO_LOGIN:
			logonWifi();
			break;
		case WIFI_STATUS_LOGON_ON_OTHER_DEVICE:
			logonWifi();
			break;
		case WIFI_STATUS_HAS_LOGIN:
			WiFiUserInfo wiFiUserInfo = getUserInfo();
			if (wiFiUserInfo != null) {
				msg.what = LOGON_SUCCESS;
				msg.obj = wiFiUserInfo;
				sendWiFiMessage(msg);
			} else {
				msg.what = FAILED;
				msg.obj = mContext.getString(R.string.can_not_get_wifi_info);
				sendWiFiMessage(msg);
			}
			break;
		case WIFI_STATUS_IS_MAX:
			msg.what = FAILED;
			msg.obj = mContext.getString(R.string.wifi_account_max_alert);
			sendWiFiMessage(msg);
			break;
		// isOnline has already sent FAILED or ERROR for this case, except when the reply was empty
		// or null, where no message is sent at all.
		case WIFI_STATUS_ERROR:
			break;
		case WIFI_STATUS_OTHER_LOGIN:
			// If the logout request fails its own message has been sent and no logon is tried.
			if (sendLogoutRequest()) {
				try {
					Thread.sleep(TRY_GET_WIFI_STATUS_DELAY);
				} catch (InterruptedException e) {
				}
				logonWifi();	
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Works in a loop with switchStatus: each request that is sent counts once, then the status is
	 * checked again after 5 s. A request that cannot be sent has already reported and ends the
	 * chain. The loop keeps running after cancel(), which only drops its messages.
	 */
	private void logonWifi() {
		if (sendLogonRequest()) {
			logonTimes ++;
			final long currentTime = Calendar.getInstance().getTimeInMillis();
			mPref.edit().putLong("wifiloginlongtime", currentTime).commit();
			// Trace: request 1 sets logonTimes to 1, waits and rechecks; if the gateway still
			// reports not logged on, requests 2 to 4 follow the same way, and after request 5
			// logonTimes is 5 and FAILED is sent, after about 20 s of waiting.
			if (logonTimes < TRY_CONNECT_WIFI_MAX_TIMES) {
				try {
					Thread.sleep(TRY_GET_WIFI_STATUS_DELAY);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				switchStatus();
			} else {
				Message msg = new Message();
				msg.what = FAILED;
				msg.obj = mContext.getString(R.string.can_not_login_smart_wifi) + mWiFiInterfaceManage.getssidStr();
				sendWiFiMessage(msg);
			}
		}
	}
	
	
	/**
	 * The URL is built from the stored userid and password, each "" when not stored; the reply
	 * body is ignored, so true only means the GET finished without an exception, and every caught
	 * exception sends ERROR and returns false.
	 */
	private boolean sendLogonRequest() {
		boolean haveUserIfo = false;
		String userId = mPref.getString("userid", "");
		String password = mPref.getString("userpasswd", "");
		String logonRul = mWiFiInterfaceManage.getAccessStr(userId, password);
		// 登录地址包含密码，不写入日志
		Log.i(LOG_TAG, "logonRul string is available: " + (logonRul != null));
		if (logonRul == null) {
			Message msg = new Message();
			msg.what = FAILED;
			msg.obj = mContext.getString(R.string.wifi_error_no_interface_info);
			sendWiFiMessage(msg);
		} else {
			try {
				HttpRequest.GET_String(logonRul);
				haveUserIfo = true;
			} catch (UnsupportedEncodingException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (IllegalStateException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (IOException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (InstantiationException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			}
		}
		return haveUserIfo;
	}
	
	/**
	 * Shared by the logon, status and user-info requests to report exceptions as ERROR with the
	 * given text.
	 */
	private void onLogonError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		sendWiFiMessage(msg);
	}
	
	/**
	 * Every outgoing message passes through here, so after cancel() nothing reaches the Handler,
	 * although threads and the timer go on working.
	 */
	private void sendWiFiMessage(Message msg) {
		if (!cancel) {
			handle.sendMessage(msg);
		}
	}
	
	public void cancel() {
		cancel = true;
	}
	
	/**
	 * Returns the status number from the gateway for the stored userid and the current IP, or -1
	 * when the URL is missing, the reply can't be read or a request exception was caught; each of
	 * those cases sends a message except the empty or null reply.
	 */
	private int isOnline() {
		int status = WIFI_STATUS_ERROR;
		String userId = mPref.getString("userid", "");
		String userIp = mWiFiConnect.getIpAddress();
		String isOnlineString = mWiFiInterfaceManage.getIsOnlineStr(userId, userIp);
		Log.i(LOG_TAG, "isonline string is: " + isOnlineString);
		if (isOnlineString == null) {
			Message msg = new Message();
			msg.what = FAILED;
			msg.obj = mContext.getString(R.string.wifi_error_no_interface_info);
			sendWiFiMessage(msg);
		} else {
			try {
				String resultString = HttpRequest.GET_String(isOnlineString);
				Log.i(LOG_TAG, "isonline resultString is: " + resultString);
				// An empty or null reply leaves status at -1 without sending any message.
				if (!"".equals(resultString) && resultString != null) {
					// The reply must hold exactly one '=': "status=2" splits to ["status", "2"]
					// and yields 2, "a=b=c" gives three parts and FAILED, and "status=" gives one
					// part because split drops the trailing empty string.
					String[] tempStrings = resultString.split("=");
					if (tempStrings.length == 2) {
						// A non-numeric value such as "status=x" throws NumberFormatException,
						// which is caught below and sent as ERROR with the read_json_error text.
						status = Integer.parseInt(tempStrings[1]);
					} else {
						Message msg = new Message();
						msg.what = FAILED;
						msg.obj = mContext.getString(R.string.read_json_error);
						sendWiFiMessage(msg);
					}
				}			
			} catch (UnsupportedEncodingException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (IllegalStateException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (IOException e) {
				onLogonError(mContext.getString(R.string.connect_server_error));
				e.printStackTrace();
			} catch (NumberFormatException e) {
				onLogonError(mContext.getString(R.string.read_json_error));
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				onLogonError(mContext.getString(R.string.read_json_error));
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				onLogonError(mContext.getString(R.string.read_json_error));
				e.printStackTrace();
			} catch (InstantiationException e) {
				onLogonError(mContext.getString(R.string.read_json_error));
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				onLogonError(mContext.getString(R.string.read_json_error));
				e.printStackTrace();
			}
			Log.i(LOG_TAG, "isonline status is: " + status);
		}		
		return status;
	}
	
	/**
	 * Discards the result, so its only effect is any FAILED or ERROR message that getUserInfo
	 * sends.
	 */
	public void updateUserIfo() {
		getUserInfo();
	}
	
	/**
	 * Returns null when the URL is missing, the request fails, or the reply is missing or has too few fields.
	 * Only the first two cases send a message from here.
	 */
	private WiFiUserInfo getUserInfo() {
		WiFiUserInfo wiFiUserInfo = null;
		String userId = mPref.getString("userid", "");
		String userIp = mWiFiConnect.getIpAddress();
		// The refresh URL carries the stored userid and the IP reported by WiFiConnect at this
		// moment.
		String userInfoUrl = mWiFiInterfaceManage.getRefreshStr(userId, userIp);
		Log.i(LOG_TAG, "userInfoUrl string is: " + userInfoUrl);
		if (userInfoUrl == null) {
			Message msg = new Message();
			msg.what = FAILED;
			msg.obj = mContext.getString(R.string.wifi_error_no_interface_info);
			sendWiFiMessage(msg);
		} else {
			try {
				String resultString = HttpRequest.GET_String(userInfoUrl);
				Log.i(LOG_TAG, "user info is: " + resultString);
				if (resultString != null) {
					wiFiUserInfo = getWiFiUserInfo(resultString);
				}
			} catch (UnsupportedEncodingException e) {
				onLogonError(mContext.getString(R.string.can_not_get_wifi_info));
				e.printStackTrace();
			} catch (IllegalStateException e) {
				onLogonError(mContext.getString(R.string.can_not_get_wifi_info));
				e.printStackTrace();
			} catch (IOException e) {
				onLogonError(mContext.getString(R.string.can_not_get_wifi_info));
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				onLogonError(mContext.getString(R.string.can_not_get_wifi_info));
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				onLogonError(mContext.getString(R.string.can_not_get_wifi_info));
				e.printStackTrace();
			} catch (InstantiationException e) {
				onLogonError(mContext.getString(R.string.can_not_get_wifi_info));
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				onLogonError(mContext.getString(R.string.can_not_get_wifi_info));
				e.printStackTrace();
			}
		}
		return wiFiUserInfo;
	}
	
	/**
	 * Splits on both '=' and '&', so a reply "a=1&b=2&...&i=9" becomes 18 parts with names at even
	 * and values at odd indices; here index 5 is "3", 7 is "4", 11 is "6", 13 is "7", 15 is "8"
	 * and 17 is "9". Fewer than 18 parts returns null, which also happens when the last value is
	 * empty, because split drops trailing empty strings.
	 */
	private WiFiUserInfo getWiFiUserInfo(String resultString) {
		WiFiUserInfo wiFiUserInfo = new WiFiUserInfo();
		wiFiUserInfo.setIpAddress(mWiFiConnect.getIpAddress());
		String[] infoStrings = resultString.split("[=&]");
		Log.i(LOG_TAG, "wifiUserInfo is: " + infoStrings);
		// 需要读取到下标 17
		if (infoStrings.length < 18) {
			wiFiUserInfo = null;
		} else {
			wiFiUserInfo.setUserType(infoStrings[5]);
			
			wiFiUserInfo.setLeftFlow(infoStrings[13]);
			wiFiUserInfo.setLeftTime(infoStrings[11]);
			wiFiUserInfo.setUsedFlow(infoStrings[15]);
			wiFiUserInfo.setAccessTime(infoStrings[17]);
			wiFiUserInfo.setOnlineDuration(infoStrings[7]);
		}
		return wiFiUserInfo;
	}
	
	/**
	 * Splits the time since loginTime into whole hours and the remaining minutes and leaves out
	 * zero parts: 3,900,000 ms gives 1 hour and 5 minutes, 7,200,000 ms gives 2 hours only, and
	 * under one minute gives "0" with the minute unit.
	 */
	private String getDurationTime(final long loginTime) {
		String durationHourStr = "";
		String durationMinuteStr = "";
		Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
		int durationHour = (int) ((currentCalendar.getTimeInMillis() - loginTime) / 1000 /  60 / 60);
		int durationMinute = (int) ((currentCalendar.getTimeInMillis() - loginTime) / 1000 / 60 % 60);
		
		if (durationHour == 0) {
			durationHourStr = "";
		} else {
			durationHourStr = ((Integer) durationHour).toString() + mContext.getString(R.string.wifi_history_duration_unit_hour);
		}
		
		
		if (durationMinute == 0) {
			durationMinuteStr = "";
		} else {
			durationMinuteStr = ((Integer) durationMinute).toString() + mContext.getString(R.string.wifi_history_duration_unit_minute);
		}
		
		if ((durationHour == 0) && (durationMinute == 0)) {
			durationMinuteStr = ((Integer) durationMinute).toString() + mContext.getString(R.string.wifi_history_duration_unit_minute);
		}
		
		return durationHourStr + durationMinuteStr;
	}
	
	/**
	 * Status 0, 1 and 3 count as already logged out and send LOGOUT_SUCCESS at once; 2 and 4 send
	 * a logout request; -1 and unknown values end the run.
	 */
	protected void switchLogoutStatus() {
		int currentStatus = isOnline();
		Message msg = new Message();
		switch (currentStatus) {
		case WIFI_STATUS_NO_LOGIN:
			msg.what = LOGOUT_SUCCESS;
			sendWiFiMessage(msg);
			break;
		case WIFI_STATUS_LOGON_ON_OTHER_DEVICE:
			msg.what = LOGOUT_SUCCESS;
			sendWiFiMessage(msg);
			break;
		case WIFI_STATUS_HAS_LOGIN:
			sendLogout();
			break;
		case WIFI_STATUS_IS_MAX:
			msg.what = LOGOUT_SUCCESS;
			sendWiFiMessage(msg);
			break;
		case WIFI_STATUS_ERROR:
			break;
		case WIFI_STATUS_OTHER_LOGIN:
			sendLogout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Mirrors logonWifi: each logout request that is sent counts once, waits 5 s and rechecks, and
	 * after 5 requests with the status still 2 or 4 sends FAILED naming the configured SSID.
	 */
	private void sendLogout() {
		if (sendLogoutRequest()) {
			logonTimes ++;
			if (logonTimes < TRY_CONNECT_WIFI_MAX_TIMES) {
				try {
					Thread.sleep(TRY_GET_WIFI_STATUS_DELAY);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				switchLogoutStatus();
			} else {
				Message msg = new Message();
				msg.what = FAILED;
				msg.obj = mContext.getString(R.string.wifi_logo_out_failed) + mWiFiInterfaceManage.getssidStr();
				sendWiFiMessage(msg);
			}
		}
	}
	
	/**
	 * Returns true when the logout GET finishes, and also after an IOException, which sends no
	 * message; the other caught exceptions send ERROR and return false. The following status check
	 * then decides the result.
	 */
	private boolean sendLogoutRequest() {
		boolean isSucceed = false;
		String userIp = mWiFiConnect.getIpAddress();
		String logoutUrl = mWiFiInterfaceManage.getOfflineStr(userIp);
		Log.i(LOG_TAG, "logoutUrl string is: " + logoutUrl);		
		Message msg = new Message();
		if (logoutUrl == null) {			
			msg.what = FAILED;
			msg.obj = mContext.getString(R.string.wifi_error_no_interface_info);
			sendWiFiMessage(msg);
		} else {
			try {
				String resultString = HttpRequest.GET_String(logoutUrl);
				Log.i(LOG_TAG, "logout info is: " + resultString);
				isSucceed = true;
			} catch (UnsupportedEncodingException e) {							
				e.printStackTrace();
				msg.what = ERROR;
				msg.obj = mContext.getString(R.string.connect_server_error);
				sendWiFiMessage(msg);
			} catch (IllegalStateException e) {							
				e.printStackTrace();
				msg.what = ERROR;
				msg.obj = mContext.getString(R.string.connect_server_error);
				sendWiFiMessage(msg);
			} catch (IOException e) {							
				e.printStackTrace();
				isSucceed = true;
			} catch (InvocationTargetException e) {							
				e.printStackTrace();
				msg.what = ERROR;
				msg.obj = mContext.getString(R.string.connect_server_error);
				sendWiFiMessage(msg);
			} catch (NoSuchMethodException e) {							
				e.printStackTrace();
				msg.what = ERROR;
				msg.obj = mContext.getString(R.string.connect_server_error);
				sendWiFiMessage(msg);
			} catch (InstantiationException e) {							
				e.printStackTrace();
				msg.what = ERROR;
				msg.obj = mContext.getString(R.string.connect_server_error);
				sendWiFiMessage(msg);
			} catch (IllegalAccessException e) {							
				e.printStackTrace();
				msg.what = ERROR;
				msg.obj = mContext.getString(R.string.connect_server_error);
				sendWiFiMessage(msg);
			}
		}
		return isSucceed;
	}
		
	/**
	 * The Timer is created only on the first call; the task first runs after 3 minutes and then
	 * every 3 minutes on the Timer's own thread, sending UPDATE_INFO whenever user info is read.
	 */
	public void timerUpdateInfo() {
		if (updateInfoTimer == null) {
			updateInfoTimer = new Timer();
		}
		updateInfoTimer.schedule(updateInfo, UPDATE_INFO_CYCLE, UPDATE_INFO_CYCLE);
	}
}
