/*
 * Serves as the base class for the app's activities. Each onCreate applies theme and language,
 * reloads the session token, server address and user id from private preferences into static
 * fields, picks the language tag and fills a table of meeting reminder texts. Requests go out
 * through ProtocolService, and their callbacks wait in a static map keyed by ProtocolType until
 * getResult looks them up. The class also pairs StatService resume and pause calls, records the
 * top activity, keeps one reusable progress dialog per activity and routes the back key through
 * overridable hooks.
 */
package com.zallevan.officehelper.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.protocol.result.Devices;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.ProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.setting.ThemeSetting;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends Activity {
    public static final int REQUEST_CODE_INIT_PATTERN = 30;
    public static final int REQUEST_CODE_LOGIN_PATTERN = 40;
    public static List<Message> sendFailedMsg = new ArrayList<Message>();
    public static List<Message> notSendMsg = new ArrayList<Message>();
    /**
     * Holds one callback per ProtocolType, shared by all instances; registering a type again
     * replaces the earlier callback.
     */
    public static EnumMap<ProtocolType, RequestResult> getRequestResult = new EnumMap<ProtocolType, RequestResult>(ProtocolType.class);
    public static String serverUrl = "";
    public static String userLongid = "";
    /**
     * Null until the first onCreate runs; after that it is either the saved token or the default
     * "notoken".
     */
    public static String token;
    public static Map<String, Group> groupMap = new HashMap<String, Group>();
    public static String langString;
    public static int msgCountsize = 0;
    public static List<Devices> meetingDevice = new ArrayList<Devices>();
    /**
     * Set in onResume and not cleared in onPause, so it names the most recently resumed instance.
     */
    public static Activity topActivity;
    protected static String currentUserId;
    public static boolean closeChose = false;
    public static boolean ok = false;
    public SharedPreferences mSharedPreferences;
    private ProgressDialog progressDialog;
    static BaseActivityWithPattern baseActivity;
    /**
     * Maps a reminder code to its display text. It is filled in onCreate, and getFrom and
     * getRemind look it up in either direction.
     */
    Map<Integer, String> map = new HashMap<Integer, String>();

    protected void onCreate(Bundle savedInstanceState) {
        // Theme and language are applied before super.onCreate, ahead of any layout that the
        // subclass inflates.
        ThemeSetting.updateTheme(this);
        LanguageSetting.updateLocaleConfig(this);
        super.onCreate(savedInstanceState);
        currentUserId = PrefName.getCurrUserId();
        // Every onCreate overwrites the shared session fields from the same preference file, so a
        // newly saved value reaches the statics when the next activity is created.
        mSharedPreferences = getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
        token = mSharedPreferences.getString("currenttoken", "notoken");
        serverUrl = mSharedPreferences.getString("serverURL", "https://m.virsical.cn");
        userLongid = mSharedPreferences.getString("userid", "");

        // Only the default locale's language is checked: zh gives "zh_CN" whatever the country,
        // and anything else, such as fr, gives "en".
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            langString = "zh_CN";
        } else {
            langString = "en";
        }
        // Code 0 joins all three warnings, -1 maps to the empty string, 1 to 3 are single warnings
        // and 4 to 6 are pairs. Entry 6 lists warning 03 before 02, and getFrom matches only that
        // exact order.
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
        topActivity = this;
        // Paired with StatService.onPause below, so the statistics library sees each visible
        // period.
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
     * Unlike the JumpToActivity helpers, this sets no launch flags; the result comes back to
     * onActivityResult under requestCode.
     */
    public void JumpToActivityForResult(Class<?> cls, Bundle extrasBundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extrasBundle != null) {
            intent.putExtras(extrasBundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public static void setRequestResult(RequestResult callBack, ProtocolType type) {
        getRequestResult.put(type, callBack);
    }

    /**
     * Returns null when no callback has been registered for the type.
     */
    public static RequestResult getResult(ProtocolType type) {
        return getRequestResult.get(type);
    }

    /**
     * The request is sent first, and the callback is registered only after sendProtocol returns.
     * If sendProtocol throws one of the four reflection exceptions, the stack trace is printed and
     * no callback is stored for that type.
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
     * Reverse lookup by exact text. For example, the text of warning 01 gives 1, "" gives -1, and
     * null or any unlisted text falls through to 4.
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
     * Scans the table by key, with the same result as map.get. For example, 3 gives the warning 03
     * text, and a code outside -1..6, such as 7, gives null.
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
     * Marks auto-login for the next start, then kills the process; the preference is committed
     * before the kill.
     */
    private LogOff.OnLogoffFinish mOnLogoffFinish = new LogOff.OnLogoffFinish() {

        @Override
        public void logoffFinish() {
            signAutoLogin();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    };

    protected void signAutoLogin() {
        // commit writes synchronously, which matters to callers that end the process right
        // afterwards.
        MyApplication.getPref().edit().putBoolean("needAutoLogin", true).commit();
    }

    /**
     * One dialog per activity is created on first use and then reused. This overload leaves the
     * cancelable state as the other overload last set it.
     */
    protected void showProgBar(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(msg);
        progressDialog.show();
    }

    protected void showProgBar(String msg, boolean cancel) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(msg);
        progressDialog.setCancelable(cancel);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists yet or it is not showing.
     */
    protected void hideProgBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fullscreen hides the status bar, and the screen is also kept on while this window is shown.
     */
    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackKeyDown first; a true result consumes the key, otherwise
        // default handling runs. Other keys go straight to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onBackKeyDown()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean onBackKeyDown() {
        return onActivityBeFinish();
    }

    /**
     * Hook for subclasses: returning true stops the back key, and the default false leaves normal
     * back behaviour.
     */
    protected boolean onActivityBeFinish() {
        return false;
    }

}
