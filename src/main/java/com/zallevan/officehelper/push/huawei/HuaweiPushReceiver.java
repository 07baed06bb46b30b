/*
 * Receives Huawei push callbacks: forwards a new token to PushManage for upload, turns a
 * pass-through message into a local notification, and clears the system notification when the user
 * opens it or taps its button.
 */
package com.zallevan.officehelper.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zallevan.officehelper.mina.ServiceManager;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.push.PushManage;
import com.zallevan.officehelper.util.Util;

/**
 * 华为消息接收
 *
 */
public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Util.print("get token sucess: " + token);
        PushManage.onHuaweiPushInit(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        // The app's own service is started before the notification is shown for each pass-through
        // message.
        ServiceManager sm = new ServiceManager(context);
        sm.startService();
        // The payload bytes are decoded with the platform default charset.
        String content = new String(bytes);
        Util.print("接收到华为透传消息：" + content);
        NewMessageNotify newMessageNotify = new NewMessageNotify(context);
        newMessageNotify.setMsgContent(content);
        newMessageNotify.show();
        // Always returns false for every message after showing the notification.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the default when the extras carry no id, so only a non-zero id leads to a
            // cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // The superclass still sees every event, including ones handled above.
        super.onEvent(context, event, extras);
    }

    public void showPushMessage(int currentNotifyId, String result) {
    }

}
