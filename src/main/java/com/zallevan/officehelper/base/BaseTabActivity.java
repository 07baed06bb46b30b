/*
 * Serves as the tab-host version of the shared activity base. onCreate applies theme and language,
 * reloads token, server address and user id into this class's static fields, sets the language tag
 * and the reminder text table, and stores the instance in a static context that start uses.
 * Request callbacks go to the map declared in BaseActivity, not to this class's own field.
 * localUpdate installs a newer downloaded APK found in the cache and starts a logoff whose
 * callback kills the process.
 */
package com.zallevan.officehelper.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.protocol.result.Devices;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.ProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.setting.ThemeSetting;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseTabActivity extends TabActivity {
    public static final int REQUEST_CODE_INIT_PATTERN = 30;
    public static final int REQUEST_CODE_LOGIN_PATTERN = 40;
    public static EnumMap<ProtocolType, RequestResult> getRequestResult = new EnumMap<ProtocolType, RequestResult>(ProtocolType.class);
    public static String serverUrl = "";
    public static String userLongid = "";
    public static String token;
    public static Map<String, Group> groupMap = new HashMap<String, Group>();
    public static String langString;
    public SharedPreferences mSharedPreferences;
    public static int msgCountsize = 0;
    private ProgressDialog progressDialog;
    public static List<Devices> meetingDevice = new ArrayList<Devices>();
    public static List<Map<String, String>> msgDataload = new ArrayList<Map<String, String>>();
    public static List<Map<String, String>> msgCacheData = new ArrayList<Map<String, String>>();
    static BaseActivityWithPattern baseActivity;
    public static boolean closeChose = false;
    Map<Integer, String> map = new HashMap<Integer, String>();
    /**
     * Set by each onCreate to the newest instance. start needs it, so calling start before any
     * onCreate throws NullPointerException.
     */
    public static Activity context;

    protected void onCreate(Bundle savedInstanceState) {
        ThemeSetting.updateTheme(this);
        LanguageSetting.updateLocaleConfig(this);
        super.onCreate(savedInstanceState);
        context = this;

        mSharedPreferences = getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
        // Same preference file and keys as BaseActivity, but these are this class's own statics;
        // BaseActivity's copies are not updated here.
        token = mSharedPreferences.getString("currenttoken", "notoken");
        serverUrl = mSharedPreferences.getString("serverURL", "https://m.virsical.cn");
        userLongid = mSharedPreferences.getString("userid", "");

        if ("zh".equals(Locale.getDefault().getLanguage())) {
            langString = "zh_CN";
        } else {
            langString = "en";
        }
        // Same code-to-text table as BaseActivity; getFrom and getRemind below depend on it.
        map.put(0, getString(R.string.meeting_receipt_warning_01) + "," + getString(R.string.meeting_receipt_warning_02) + "," + getString(R.string.meeting_receipt_warning_03));
        map.put(-1, "");
        map.put(1, getString(R.string.meeting_receipt_warning_01));
        map.put(2, getString(R.string.meeting_receipt_warning_02));
        map.put(3, getString(R.string.meeting_receipt_warning_03));
        map.put(4, getString(R.string.meeting_receipt_warning_01) + "," + getString(R.string.meeting_receipt_warning_03));
        map.put(5, getString(R.string.meeting_receipt_warning_01) + "," + getString(R.string.meeting_receipt_warning_02));
        map.put(6, getString(R.string.meeting_receipt_warning_03) + "," + getString(R.string.meeting_receipt_warning_02));
    }

    @Override
    protected void onResume() {
        // Unlike BaseActivity, no top activity is recorded here; only the statistics call is made.
        StatService.onResume(this);
        super.onResume();
    }

    // app处于挂起状态时，当作app退出来统计。
    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }


    public void JumpToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    public void JumpToActivity(Class<?> cls, Bundle extrasBundle) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (extrasBundle != null) {
            intent.putExtras(extrasBundle);
        }
        this.startActivity(intent);
    }

    /**
     * Unlike BaseActivity's version, this one also sets launch flags before starting the activity
     * for a result.
     */
    public void JumpToActivityForResult(Class<?> cls, Bundle extrasBundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extrasBundle != null) {
            intent.putExtras(extrasBundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Writes to the map declared in BaseActivity, reached through BaseActivityWithPattern.
     * Callbacks stored here and from BaseActivity subclasses share one table and replace each
     * other per ProtocolType.
     */
    public static void setRequestResult(RequestResult callBack, ProtocolType type) {
        BaseActivityWithPattern.getRequestResult.put(type, callBack);
    }

    /**
     * Reads that same shared table and returns null if nothing is registered for the type.
     */
    public static RequestResult getResult(ProtocolType type) {
        return BaseActivityWithPattern.getRequestResult.get(type);
    }

    /**
     * Sends first and registers the callback only after sendProtocol returns; a reflection
     * exception leaves no callback stored.
     */
    public void sendRequest(String url, Object param, String type, ProtocolType protocolType, RequestResult callBack) {
        try {
            ProtocolService.sendProtocol(url, param, type, protocolType);
            setRequestResult(callBack, protocolType);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact-text reverse lookup: the warning 02 text gives 2, "" gives -1, and null or unlisted
     * text gives 4.
     */
    public int getFrom(String param) {
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (entry.getValue().equals(param)) {
                return entry.getKey();
            }
        }
        return 4;
    }

    /**
     * Same result as map.get: 5 gives warnings 01 and 02 joined by a comma, and 7 gives null.
     */
    public String getRemind(int param) {
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (entry.getKey() == param) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static BaseActivityWithPattern getInstance() {
        if (baseActivity == null) {
            baseActivity = new BaseActivityWithPattern();
        }
        return baseActivity;
    }

    /**
     * Commits the auto-login flag, then kills the process.
     */
    private LogOff.OnLogoffFinish mOnLogoffFinish = new LogOff.OnLogoffFinish() {

        @Override
        public void logoffFinish() {
            signAutoLogin();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    };

    /**
     * 本地升级
     */
    public void localUpdate() {
        // Runs only when the preference says a new version was downloaded.
        if (PrefName.isNewVersionDownload()) {
            // Looks in the apkUpdate folder under the cache path; a missing folder means nothing
            // happens.
            File file = new File(FileUtil.getCacheFilePath() + "/apkUpdate/");
            try {
                String curVersion = Util.getVersion(this);
                if (file.exists()) {
                    for (File f : file.listFiles()) {
                        String str = f.getPath();
                        // The version is the text between the last underscore and ".apk" in the
                        // full path, so "/cache/apkUpdate/app_2.3.1.apk" gives "2.3.1". A name
                        // without ".apk" makes indexOf return -1 and substring throw, and the
                        // outer catch prints the trace and ends the scan.
                        String version = str.substring(str.lastIndexOf("_") + 1, str.indexOf(".apk"));
                        if (StringUtil.isNotBlank(version)) {
                            // Blank versions are skipped; otherwise Util.isNewVersion compares the
                            // running version with the file's.
                            boolean needUpdate = Util.isNewVersion(curVersion, version);
                            // The first newer package found starts an install and a logoff. The logoff
                            // callback kills the process.
                            if (needUpdate) {
                                AppUtil.instanllFile(f, this);
                                LogOff.startLogoff(mOnLogoffFinish);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void signAutoLogin() {
        MyApplication.getPref().edit().putBoolean("needAutoLogin", true).commit();
    }

    /**
     * Creates one dialog per activity on first use and reuses it for later calls.
     */
    protected void showProgBar(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(msg);
        progressDialog.show();
    }

    protected void hideProgBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void start(String content, boolean idchange) {
        // Reopens MainActivity from the last created instance, passing the message text and an
        // id-changed flag. CLEAR_TOP removes activities above an existing MainActivity in the
        // task, and no transition animation is played.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("msg", content);
        intent.putExtra("idChange", idchange);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

}
