/*
 * Handles Xiaomi push callbacks. Pass-through messages become a local notification, a tapped
 * notification opens MainActivity, and a successful "register" result sends the registration ID
 * through PushManage.onMiPushInit to the server. Arrival and command callbacks are only logged,
 * and register results with a non-zero code are ignored.
 */
package com.zallevan.officehelper.push.miui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.push.PushManage;
import com.zallevan.officehelper.util.Util;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息接收
 *
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // The message content is shown as-is, with no parsing of its structure.
        Util.printVerbose("小米透传消息：" + message.getContent());
        NewMessageNotify newMessageNotify = new NewMessageNotify(context);
        newMessageNotify.setMsgContent(message.getContent());
        newMessageNotify.show();
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Util.printVerbose("小米通知点击事件触发");
        Intent intent = new Intent(context, MainActivity.class);
        // A broadcast receiver has no activity task of its own, so starting an activity from its
        // Context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Notification messages are displayed by the push SDK itself; here their arrival is only
        // logged.
        Util.printVerbose("小米通知消息：" + message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Util.printVerbose("小米command消息：" + message.getCommand());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Util.printVerbose("小米注册结果消息：" + message.getCommand() + "|" + message.getResultCode());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Each argument resolves to null when the list is null or too short, e.g. an empty list
        // gives null for both without throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only the "register" branch does any work; every other command name falls through its
        // empty branch.
        if ("register".equals(command)) {
            // A result code of 0 marks a successful registration; only then is the first argument,
            // the registration ID, forwarded to PushManage.
            if (message.getResultCode() == 0L) {
                PushManage.onMiPushInit(cmdArg1);
                Util.printVerbose("小米注册结果信息:cmdArg1 = " + cmdArg1);
            }
        } else if ("set-alias".equals(command)) {
        } else if ("unset-alias".equals(command)) {
        } else if ("set-account".equals(command)) {
        } else if ("unset-account".equals(command)) {
        } else if ("subscribe-topic".equals(command)) {
        } else if ("unsubscibe-topic".equals(command)) {
        } else if ("accept-time".equals(command)) {
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // The pattern uses "hh", a 12-hour clock with no AM/PM marker, so 14:05:09 on 3 March is
        // formatted as "03-03 02:05:09".
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
