/*
 * Holds the string keys and default values under which the app's settings are kept in Android
 * SharedPreferences, along with a few request-type labels, and offers static helpers that read or
 * write particular entries. The helpers reach storage in two ways: some open the file named
 * MY_PREF through MyApplication.getContext() in private mode, and the rest go through
 * MyApplication.getPref(). MyApplication must therefore be set up before any helper is called.
 * Each getter reads storage on every call with no caching, and each setter writes with commit(),
 * which blocks the calling thread until the write completes.
 */
package com.zallevan.officehelper.constants;

import android.content.Context;
import android.util.Base64;

import com.zallevan.officehelper.base.MyApplication;

/**
 * 常量偏好参数
 */
public class PrefName {

	// 用户信息
	public static final String PREF_USER_ID = "userid";
	/**
	 * Every key's string value is what gets written to storage. Editing one, including unusual
	 * spellings such as hasShwoMeetingHelper or use.pattern.passwrod, strands any value saved
	 * under the old string.
	 */
	public static final String PREF_FULL_USER_ID = "fullUserid";
	public static final String PREF_USER_NAME = "username";
	public static final String PREF_USER_PASSWD = "userpasswd";
	public static final String PREF_DEFAULT_PASSWORD = "default_password";
	public static final String DEFAULT_PASSWORD = "<DEFAULT_PASSWORD>";
	public static final String PREF_USER_RING = "ringfile";
	public static final String PREF_USER_VIBRATE = "vibrate";
	public static final String PREF_USER_PHOTO_WEB = "userphotoweb";
	public static final String PREF_USER_PHOTO_LOCAL = "userphotolocal";
	public static final String PREF_USER_MOBILE = "usermoblie";
	public static final String PREF_USER_IP_PHONE = "useripphone";
	public static final String PREF_USER_EMAIL = "useremail";
	
	// 其他配置参数
	public static final String PREF_BOOL_HAS_SHOW_HELP = "hasShowHelp";
	public static final String PREF_BOOL_HAS_SHOW_MAIN_HELP = "hasShowMainHelper";
	public static final String PREF_BOOL_HAS_SHOW_MEETING_HELP = "hasShwoMeetingHelper";
	public static final String PREF_BOOL_MSG_NOTIFY = "msgNotify";
	public static final String PREF_BOOL_MSG_SOUND = "msgSound";
	public static final String PREF_BOOL_MSG_MAX = "isMsgMax";
	public static final String PREF_USER_IS_GUEST = "isGuestUser";	
	public static final String PREF_BOOL_USE_PATTERN_PASSWORD = "use.pattern.passwrod";		// 是否使用图案密码
	public static final String PREF_BOOL_HAS_INIT_PATTERN = "has.init.pattern.passwrod";		// 是否并已经设置图案密码
	public static final String PREF_BOOL_NEED_AUTO_LOGIN = "needAutoLogin";	
	
	// 是否已建立语音通话的标志位
	public static final String BOOL_SMART_PHONE_HAS_ESTABLISH = "smartphone.has.establish";

	public static final String PREF_USER_AREA = "userarea";
	public static final String PREF_USER_DEPT = "userdept";
	public static final String PREF_USER_JOB = "userjob";
	
	// 自定义APP的设置
	public static final String PREF_STRING_BASE_APPS = "baseApps";
	public static final String PREF_STRING_SHOW_APPS = "showApps";

	// 模块、应用都收集到这里了
	public static final String PREF_STRING_ALL_APPS = "allApps";
	
	// 综合APP
	public static final String PREF_STRING_INTEGERATE_APPS = "integerateApps";
	
	// 自定义模块
	public static final String PREF_STRING_CUSTOM_MODULES = "customViewModules";

	// 自定义视图的标识
	public static final String PREF_STRING_CUSTOM_VIEW_INDEX = "customViewIndexString";

	// 是否使用服务器默认的自定义视图
	public static final String USER_SER_DEFAULT_CUSTOM_VIEW = "useServerDefaultCustomView";
	
	// 头像与令牌
	public static final String PREF_USER_PHOTO_NAME = "photoname";
	public static final String PREF_TOKEN = "currenttoken";
	// 版本比较
	public static final String PREF_APP_VERSION = "lastVersion";
	// 新版本是否已下载
	public static final String PREF_NEW_VERSIOAN_HAS_DOWNLOAD = "newVersionHasDownlaod";
	
	// 智能WiFi相关
	public static final String PREF_WIFI_NAME = "wifiname";
	public static final String PREF_WIFI_LOGOUT = "offlineurl";
	public static final String PREF_WIFI_IS_ONLINE = "isonlineurl";
	public static final String PREF_WIFI_HISTORY = "historyurl";
	public static final String PREF_WIFI_ACCESS = "accessurl";
	public static final String PREF_WIFI_REFRESH = "refreshurl";
	public static final String PREF_WAFER_MAIL_USER = "waferMailUser";
	public static final String PREF_WAFER_MAIL_PASSWD = "waferMailPasswd";
	public static final String PREF_WAFER_MAIL_LOGED_URL = "waferMailLogedUrl";
	public static final String PREF_WIFI_GET_GUEST = "guesturl";
	public static final String WIFI_LOGIN_LONG_TIME = "wifiloginlongtime";
	
	// 服务器地址
	public static final String PREF_SERVER_URL = "serverURL";
	/**
	 * Returned by getServerUrl when no server URL has been saved.
	 */
	public static final String DEFAULT_SERVER_URL = "https://mobile.example";
	public static final String DEFAULT_LAST_DOMAIN = "";
	
	/**
	 * 智能WIFI默认设置
	 */
	public static final String DEFAULT_WIFI_NAME = "Smart_WiFi";		// WIFI SSID
	public static final String DEFAULT_WIFI_SERVER_URL = "http://10.1.0.1:8080";
	
	// IDOC智能文档
	public static final String PREF_IDOC_USER = "idocuser";
	public static final String PREF_IDOC_PASSWD = "idocpasswd";
	public static final String PREF_IDOC_SERVER_URL = "idocserverurl";
	public static final String DEFAULT_IDOC_USER = "@corp.example";
	public static final String DEFAULT_IDOC_PASSWD = "<DEFAULT_IDOC_PASSWORD>";
	public static final String DEFAULT_IDOC_SERVER_URL = "http://docs.corp.example:8099";
	
	// CFW前缀
	public static final String PREF_CFW_PREFIX = "cfwprefix";
	public static final String DEFAULT_CFW_PREFIX = "0";
	
	// 日历相关
	public static final String PREF_CAL_USER = "calUser";
	public static final String PREF_CAL_TYPE = "calType";
	
	// WiFi登录参数
	public static final String PREF_SMART_WIFI_USE_LOCAL_CONF = "smartWifiUseLocal";
	public static final String PREF_SMART_WIFI_SERVER_IP = "smartWifiServerIp";
	public static final String WIFI_DEVICE_TYPE = "AndroidApp";
	
	//语种
	public static final String PREF_INT_LANG_ID = "languageId";
	public static final String PREF_INT_THEME_ID = "themeId";		// 主题
	
	// 智能会议
	public final static String MEETING_ZONE_ID ="zoneId";
	public final static String MEETING_ROOM_ID ="roomId";
	public final static String MEETING_START_TIME_STAMP ="startTimeStamp";
	public final static String MEETING_END_TIME_STAMP ="endTimeStamp";
	public final static String MEETING_DEVICE_JSONARRAY_STRING ="devicesJsonArrayString";
	public final static String MEETING_ZONE_NAME ="zoneName";
	public final static String MEETING_ROOM_NAME ="roomName";
	public final static String MEETING_ROOM_AUDIT ="audit";
	
	// 新消息通知数
	public static final String NEW_MESSAGE_NOTIFY_COUNT = "newmessagenotifycount";
	public static final String GET_MESSAGE_TASK_RUN_STATUS = "getmessagetaskrunstatus";
	
	// 登录情况
	public static final String REMMBER_LOGIN_STATUS = "remmberloginstatus";
	public static final String IDOC_LOGIN_SIGN_BOOLEAN = "idocloginsign";	// 是否已登录IDOC
	/**
	 * The key read by getLastDomain, whose result getBase64Domain encodes.
	 */
	public static final String LAST_DOMAIN = "lastdomain";	// 最后登录的域名
	// 默认用户类型
	public static final boolean DEFAULT_USER_TYPE = false;
	
	public static final String REG_SERVER = "regServer";	// 注册的服务器名
	public static final String ENT_NAME = "entName";	// 企业名称
	
	public static final String APPLICATION_ID = "com.zallevan.officehelper";
	/**
	 * Name of the preference file opened by getServerUrl, getCurrUserId, getCurrUserPasswd,
	 * getToken and getLastDomain.
	 */
	public static final String MY_PREF = "smartofficepreferences";
	
	// MINA服务器地址
	public static final String PREF_MINA_IP = "minaServer";
	public static final String PREF_MINA_PORT = "minaPort";
	
	// 支持人员ID
	public static final String SUPPORT_ID = "supportagent";
	
	public static final double VERSION = 1.0;
	
	/**
	 * From here to POST_MORE_FILE the values label kinds of request rather than naming stored
	 * preferences; no helper in this class passes them to SharedPreferences.
	 */
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String GET_WITHOUTRESULT = "GETWITHOUTRESULT";
	public static final String POST_NOTOKEN = "POST.NOTOKEN";
	
	public static final String POST_SIGN = "postSign";
	public static final String POST_SIGN_BRIDE = "postSignBride";
	public static final String GET_STRING = "getString";
	public static final String POST_WAV_FILE = "postWavFile";
	
	// 长时的POST
	public static final String POST_LONG_TIMEOUT = "postLongTimeout";
	
	// 小图片
	public static final String POST_PHOTO = "filephoto";
	// 只传一个文件
	public static final String POST_FILE = "file";
	// 上传多个文件
	public static final String POST_MORE_FILE = "morefile";
	
	// 联系人上次的更新时间
	private static final String PREF_CONTACTS_LAST_UPDATE_TIME = "pref.contacts.last.update.time";
	
	// 登录时是否处于下载联系人状态
	public static final String DOWNLOAD_CONTACT_BOOL_SIGN = "downloadcontactsign";

	// 虚拟移动电话在通讯录里的id标记，保存在本地
	public static final String PREF_VIRSICAL_CONTACT_ID = "virsical.contact.id";
	
	// 是否向手机通讯录写入移动电话
	public static final String PREF_WRITE_VIRSICAL_CONTACT = "write.virsical.contact";
	
	/**
	 * Falls back to DEFAULT_SERVER_URL only when the key is absent, so a stored empty string is
	 * returned as it is.
	 */
	public static String getServerUrl(){
		return MyApplication.getContext().getSharedPreferences(MY_PREF,
				Context.MODE_PRIVATE).getString(PREF_SERVER_URL, DEFAULT_SERVER_URL);
	}
	
	/**
	 * Returns an empty string rather than null when no user id is stored, so callers test for
	 * emptiness, not for null.
	 */
	public static String getCurrUserId(){
		return MyApplication.getContext().getSharedPreferences(MY_PREF,
				Context.MODE_PRIVATE).getString(PREF_USER_ID, "");
	}
	
	public static String getCurrUserPasswd(){
		return MyApplication.getContext().getSharedPreferences(MY_PREF,
				Context.MODE_PRIVATE).getString(PREF_USER_PASSWD, "");
	}
	
	/**
	 * Uses the same empty-string fallback as the user id and returns a stored token unchanged.
	 */
	public static String getToken(){
		return MyApplication.getContext().getSharedPreferences(MY_PREF,
				Context.MODE_PRIVATE).getString(PREF_TOKEN, "");
	}
	
	/**
	 * Reads through getPref rather than by opening MY_PREF, and stays false until
	 * setNewVersionHasDownlaod(true) has been stored.
	 */
	public static boolean isNewVersionDownload(){
		return MyApplication.getPref().getBoolean(PREF_NEW_VERSIOAN_HAS_DOWNLOAD, false);
	}
	
	/**
	 * commit() writes synchronously on the calling thread, and its boolean success result is not
	 * passed back to the caller.
	 */
	public static void setNewVersionHasDownlaod(boolean hasDownload){
		MyApplication.getPref().edit().putBoolean(PREF_NEW_VERSIOAN_HAS_DOWNLOAD, hasDownload).commit();
	}
	
	/**
	 * A general setter for any boolean key, committed in the same synchronous way.
	 */
	public static void putBoolean(String key, boolean value){
		MyApplication.getPref().edit().putBoolean(key, value).commit();
	}
	
	/**
	 * This getter and getBoolean below return defValue only when the key is absent from the
	 * getPref store.
	 */
	public static String getString(String key, String defValue){
		return MyApplication.getPref().getString(key, defValue);
	}
	
	public static boolean getBoolean(String key, boolean defValue){
		return MyApplication.getPref().getBoolean(key, defValue);
	}
	
	/**
	 * Encodes the UTF-8 bytes of the last domain with Base64.DEFAULT, which adds a line
	 * terminator, so a domain "ab" gives "YWI=" followed by a newline. The try is needed because
	 * getBytes with a charset name declares UnsupportedEncodingException. Any exception leaves
	 * result null, so callers can receive null.
	 */
	public static String getBase64Domain(){
		String result = null;
		try {
			result = new String(Base64.encode(getLastDomain()
					.getBytes("utf-8"),
					Base64.DEFAULT));
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Reads from the MY_PREF file with an empty-string fallback; getBase64Domain builds its result
	 * on this value.
	 */
	public static String getLastDomain(){
		return MyApplication.getContext().getSharedPreferences(MY_PREF,
				Context.MODE_PRIVATE).getString(LAST_DOMAIN, "");
	}
	
	/**
	 * The timestamp lives under a private key, so this method, the removal below and the getter
	 * are the only access to it from outside this class.
	 */
	public static void saveContactsLastUpdateTime(long time){
		MyApplication.getPref().edit().putLong(PREF_CONTACTS_LAST_UPDATE_TIME, time).commit();
	}
	
	/**
	 * Deleting the key makes getContactsLastUpdateTime report -1 again, the same value it gives
	 * before any save.
	 */
	public static void removeContactsLastUpdateTime(){
		MyApplication.getPref().edit().remove(PREF_CONTACTS_LAST_UPDATE_TIME).commit();
	}
	
	/**
	 * Returns -1 when nothing has been saved or after removeContactsLastUpdateTime, so callers
	 * must treat -1 as "no stored time" rather than as a real timestamp.
	 */
	public static long getContactsLastUpdateTime(){
		return MyApplication.getPref().getLong(PREF_CONTACTS_LAST_UPDATE_TIME, -1);
	}
}
