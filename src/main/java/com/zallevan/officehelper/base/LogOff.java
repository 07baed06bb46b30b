/*
 * Handles logging out and server-pushed session messages. startLogoff sends a logout request and
 * then clears local state straight away without waiting for the reply, then calls the caller's
 * callback. logoffProcess clears preferences, database rows, caches, the push service and badge
 * counts. gotIMMsg parses pushed JSON and sends kick-off or password-change types to byKickoff and
 * PC-login types to showPcLogin. Those two pick a system notification or an in-app screen
 * depending on whether the app is currently shown.
 */
package com.zallevan.officehelper.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.officehelper.activity.LogOffAlertActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.WaferMailActivity;
import com.zallevan.officehelper.activity.smartphone.establish.SmartPhoneEstablishActivity;
import com.zallevan.officehelper.badgenumber.BadgenumberUpdater;
import com.zallevan.officehelper.cache.ImageFileCache;
import com.zallevan.officehelper.cache.ImageMemoryCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.message.DataUpdateService;
import com.zallevan.officehelper.mina.ServiceManager;
import com.zallevan.officehelper.notification.KickOffLoginNotify;
import com.zallevan.officehelper.notification.PcLoginNotify;
import com.zallevan.officehelper.protocol.send.SendLogoff;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import org.json.JSONObject;

/**
 * 功能描述:注销功能<br>
 */
public class LogOff {
	
	/**
	 * 描述：开始注销. <br>
	 */
	public static void startLogoff(final OnLogoffFinish logoffFinish) {
		// The reply is ignored apart from logging error results, so local logoff proceeds whatever
		// the server says.
		RequestResult logoutResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onFailure(CharSequence stringContent) {
			}

			@Override
			public void OnErrorResult(CharSequence stringContent) {
				// 服务器注销失败
				Util.print(stringContent);
			}
		};
		//请求服务器
		SendLogoff sendLogoff = new SendLogoff();
		// The token is read before logoffProcess runs below, because clearPrefData blanks the
		// stored token.
		sendLogoff.setToken(PrefName.getToken());
		// The device-token field is filled with the current user id.
		sendLogoff.setDevToken(PrefName.getCurrUserId());
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/devToken/logout", sendLogoff, "GET", ProtocolType.BASE, logoutResult);
		//注销处理
		logoffProcess();
		if (logoffFinish != null) {
			logoffFinish.logoffFinish();
		}
	}
	
	/**
	 * 描述：注销处理. <br>
	 * 步骤 1. 清除偏好设置 2.清除数据库 3.清除缓存数据 4.关闭后台服务
	 */
	public static void logoffProcess() {
		// 1. 清除偏好设置
		clearPrefData();
		// 2. 清除数据库
		clearDatabase();
		// 3. 清除缓存数据
		clearCache();
		// 4. 关闭后台服务
		stopPushService();
		//5. 清空小红点
		BadgenumberUpdater.clear();
	}

	/**
	 * 描述：关闭后台服务. <br>
	 */
	private static void stopPushService() {
		// Stops the background push service through ServiceManager.
		ServiceManager manager = new ServiceManager(MyApplication.getContext());
		manager.stopService();
	}

	/**
	 * 描述：清除偏好设置. <br>
	 */
	protected static void clearPrefData() {
		// 清除入职状态
		SmartPhoneEstablishActivity.removeEstablishStatus();
		// Each value is written with its own edit and commit, so each change is saved on its own.
		SharedPreferences mSharedPreferences = MyApplication.getPref();
		// 清空当前token
		mSharedPreferences.edit().putString("currenttoken", "").commit();
		// The data update service is stopped here as part of clearing preferences.
		Intent intent = new Intent(MyApplication.getContext(), DataUpdateService.class);
		// 停止数据更新服务
		MyApplication.getContext().stopService(intent);
		mSharedPreferences.edit().putBoolean("idocloginsign", false).commit();
		// 清空用户名
		mSharedPreferences.edit().remove("idocuser").commit();
		// 清空密码
		mSharedPreferences.edit().remove("idocpasswd").commit();
		// 清空登录的服务器
		mSharedPreferences.edit().remove("idocserverurl").commit();
		// 清空应用列表
		mSharedPreferences.edit().putString("allApps", null).commit();
		// 清空基本应用列表
		mSharedPreferences.edit().putString("baseApps", null).commit();
		// 清空业务应用列表
		mSharedPreferences.edit().putString("integerateApps", null).commit();
		// 清空标识
		mSharedPreferences.edit().putBoolean("useServerDefaultCustomView", true).commit();
	}

	/**
	 * <p>
	 * 功能描述：清除数据
	 */
	private static void clearDatabase() {
		// Opens the "WSOH" database and deletes every row of the message, contact and calendar
		// tables; the tables themselves stay.
		final DataBase dataBase = new DataBase(MyApplication.getContext(), "WSOH", null, DataBase.DATABASE_VERSION);
		SQLiteDatabase db = dataBase.getWritableDatabase();
		//删除消息表数据
		db.execSQL("delete from message_content_table");
		//删除联系人数据
		db.execSQL("delete from contact_table");
		//删除日程数据
		db.execSQL("delete from calendar_table");
	}

	/**
	 * <p>
	 * 功能描述：清除缓存
	 */
	private static void clearCache() {
		// 清空图片缓存
		ImageMemoryCache.clearCache();
		// The memory cache, the image file cache and the web cookies are all cleared.
		ImageFileCache fileCache = new ImageFileCache();
		fileCache.clear();
		//清空cookieManager
		WaferMailActivity.clearCookies(MyApplication.getContext());
	}
	
	/**
	 * 功能描述：处理IMMSG
	 * @param content
	 */
	public static void gotIMMsg(String content) {
		// Expects JSON like {"type":1,"content":"..."}. Type 2 or 3 leads to byKickoff, type 1 to
		// showPcLogin, and other types are ignored. Parse errors and missing keys are printed and
		// swallowed.
		try {
			JSONObject jo = new JSONObject(content);
			int type = jo.getInt("type");
			switch (type) {
			case 3:
			case 2:
				//通知被kickoff，修改密码
				passwdChanged(jo.getString("content"));
				break;

			case 1:
				//通知PC登录
				showPcLogin(jo.getString("content"));
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能描述：密码被修改
	 * @param content
	 */
	private static void passwdChanged(String content) {
		byKickoff(content);
	}

	/**
	 * 功能描述：通知被kickoff
	 * @param content
	 */
	public static void byKickoff(String content) {
		// Does nothing when the token is blank, so the session is cleared only while one is
		// active.
		if (!StringUtil.isBlank(PrefName.getToken())) {
			logoffProcess();
			// When the app is not shown, a kick-off notification is posted and the top activity
			// exits; otherwise the top activity goes to re-login with the message as an alert.
			// With no top activity only the clearing and the notification happen.
			if (Util.isNotShowRun(MyApplication.getContext())) {
				new KickOffLoginNotify(MyApplication.getContext()).setMsgContent(content).show();
				if (BaseActivity.topActivity != null) {
					MainActivity.exitApp(BaseActivity.topActivity);
				}
			} else {
				if (BaseActivity.topActivity != null) {
					MainActivity.reloginAndAlert(BaseActivity.topActivity, content);
				}
			}
		}
	}
	
	/**
	 * 功能描述：通知PC登录
	 * @param content
	 */
	private static void showPcLogin(String content) {
		// Same split as kick-off: a notification while the app is not shown, otherwise an alert
		// over BaseActivity.topActivity.
		if (Util.isNotShowRun(MyApplication.getContext())) {
			new PcLoginNotify(MyApplication.getContext()).setMsgContent(content).show();
		} else {
			LogOffAlertActivity.showAlert(BaseActivity.topActivity, content);
		}
	}
	
	/**
	 * 注销回调
	 */
	public interface OnLogoffFinish {
		void logoffFinish();
	}
}
