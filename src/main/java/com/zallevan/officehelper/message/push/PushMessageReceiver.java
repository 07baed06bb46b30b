/*
 * Decides whether a pushed message also needs a notification and registers the device's push user
 * id with the app server. updateMessage passes the visibility test to MessageDataUpdate, then on a
 * worker thread shows a NewMessageNotify with the text when the app is in the background, the lock
 * screen is up or the screen is off. submitYunClientInfo reads user_id from a push response and
 * posts it with the stored token, language and server URL through HttpProtocolService. A JSON
 * failure there calls sendStartError, which waits a minute before calling startMessagePush.
 */
package com.zallevan.officehelper.message.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.protocol.send.BaiduSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class PushMessageReceiver extends BroadcastReceiver {

    public static final String START_PUSH_WORK_ERROR = "startpushworkerror";

    /**
     * Result callback handed to sendProtocol; only its protocol type is defined here, and it
     * matches the type passed with the request.
     */
    RequestResult requestResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.BAIDUYUN;
        }
    };

    private boolean isCallMessage(String message) {
        // Messages beginning with the two characters "#:" count as call messages; a null message
        // throws here.
        if (message.startsWith("#:")) { // receive a phone call message
            return true;
        } else { // ordinary message
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * 收到透传类型消息的处理
     * 
     * @param context
     *            上下文
     * @param message
     *            透传消息内容
     */
    private void updateMessage(final Context context, final String message) {
        Log.i("pushservice", "recieve action message: " + message);
        // The visibility test runs here and again on the worker thread, so the two results can
        // differ if the app or screen state changes in between.
        MessageDataUpdate.getInstance().updateMessageData(isNeedAddNotify(context));

        new Thread() {
            public void run() {
                Log.i("pushservice", "update message 3 times after pushing ");

                // if run on background, screen lock or screen off add new message notification
                if (isNeedAddNotify(context)) {
                    NewMessageNotify newMessageNotify = new NewMessageNotify(context);
                    newMessageNotify.setMsgContent(message);
                    newMessageNotify.show();
                }
            }
        }.start();

    }

    protected void addNewMessageNotification() {

    }

    /**
     * Retries starting the push service after one minute.
     */
    private void sendStartError(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 60,000 ms is one minute; an interruption is swallowed, so the retry simply
                    // happens early.
                    Thread.sleep(1000 * 60);

                } catch (InterruptedException e) {

                }
                startMessagePush(context);
            }
        }).start();
    }

    private void startMessagePush(Context context) {
    }

    private void submitYunClientInfo(Context context, String content) {
        try {
            // Expects {"response_params":{"appid":…,"user_id":…,"channel_id":…}}; the appid and
            // channel_id values are discarded, but a missing key still throws and sends control to
            // the retry.
            JSONObject responseObject = new JSONObject(content);
            JSONObject jsonObject = responseObject.getJSONObject("response_params");
            jsonObject.getString("appid");
            String user_id = jsonObject.getString("user_id");
            jsonObject.getString("channel_id");

            BaiduSend send = new BaiduSend();
            // The push user id is what the server stores as this device's token.
            send.setDevToken(user_id);
            send.setDevType("android");

            MyApplication application = (MyApplication) context.getApplicationContext();
            SharedPreferences preferences = MyApplication.getPref();
            // Without a stored login token, the literal "notoken" is sent.
            send.setToken(preferences.getString("currenttoken", "notoken"));
            send.setLang(BaseActivityWithPattern.langString);
            // The stored server base is used when present, otherwise a built-in one, and the save
            // path is appended in both cases.
            String url = preferences.getString("serverURL",
                    "https://m.server.example") + "/helper/devToken/saveDevToken";
            HttpProtocolService.sendProtocol(url, send, "POST", ProtocolType.BAIDUYUN, requestResult);

        } catch (JSONException e) {
            // Only JSON errors lead to the delayed retry; errors inside sendProtocol are not
            // caught here.
            e.printStackTrace();
            sendStartError(context);
        }
    }

    private boolean isNeedAddNotify(Context context) {
        // Short-circuits, so later checks are skipped once one is true.
        return isRunningBackground(context) || isInKeyguard(context) || isScreenShutdown(context);
    }

    /**
     * 
     * @Title: IsRunningBackground
     * @Description: judge whether is running on background or not
     * @return boolean
     */
    private boolean isRunningBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at the top activity of the most recent task and treats an empty or foreign package
        // name as running in the background.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (TextUtils.isEmpty(currentPackageName) || !currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @Title: isInKeyguard
     * @Description: judge whether is in keyguard or not
     * @return boolean
     */
    private boolean isInKeyguard(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is shown, i.e. the device is locked.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 
     * @Title: isScreenShutdown
     * @Description: judge whether is screen shutdown or not
     * @return boolean
     */
    private boolean isScreenShutdown(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The screen counts as shut down when isScreenOn reports false.
        return !pm.isScreenOn();
    }

}
