/*
 * Registers with Xiaomi push and routes the SDK's log output into the app's verbose log.
 * Registration happens only when the calling process is the one named after the package with
 * ":process1" appended, while the logger is installed in every process that calls initMiPush.
 */
package com.zallevan.officehelper.push.miui;

import android.app.ActivityManager;
import android.content.Context;

import com.zallevan.officehelper.push.PushConfig;
import com.zallevan.officehelper.util.Util;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 小米推送
 *
 */
public class MiPushManage {
	public static void initMiPush(Context context){
		// Outside that one process registerPush is skipped, but the logger below is still
		// installed.
		if(shouldInitMiPush(context)){
			MiPushClient.registerPush(
					context,
					PushConfig.MI_PUSH_APP_ID,
					PushConfig.MI_PUSH_APP_KEY);
			Util.print("开始初始化小米推送服务");
		}
		
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                // Both log overloads write under the same tag; the Throwable argument is not
                // printed.
                Util.printVerbose("zallevan.mipush", content);
            }

            @Override
            public void log(String content) {
                Util.printVerbose("zallevan.mipush", content);
            }
        };
        Logger.setLogger(context, newLogger);
	}
	
	// 判断当前进程是否是ServiceProcessName
	private static boolean shouldInitMiPush(Context context) {
		// Stays false when no running process matches both the current pid and the expected name.
		boolean retValue = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		// For a package "com.zallevan.officehelper" the expected name is
		// "com.zallevan.officehelper:process1".
		String mainProcessName = context.getPackageName()+":process1";
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// The pid match picks out this process; the name match then confirms it is the
			// ":process1" process and not the main one.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				retValue = true;
				break;
			}
		}
		return retValue;
	}
}
