/*
 * Sets the unread-count badge on the app icon for two device makers chosen by Build.MANUFACTURER,
 * and does nothing on other devices. updateMiui writes the count into a notification through
 * reflection, so it takes effect only with that notification. updateHuawei calls a launcher
 * content provider directly. Every failure is caught and logged.
 */
package com.zallevan.officehelper.badgenumber;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 桌面图标上的未读数角标：小米随通知设置，华为通过桌面的角标接口设置，其他设备不处理。
 */
public class BadgenumberUpdater {

	private static final String HUAWEI_BADGE_URI = "content://com.huawei.android.launcher.settings/badge/";

	/**
	 * 小米：把未读数设到通知上，通知显示时桌面显示角标
	 */
	public static void updateMiui(Notification notification, int count) {
		if (notification == null || !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}
		try {
			// The field and method are reached by reflection, so a notification class that lacks
			// them ends in the catch and the badge is left unchanged.
			Field field = notification.getClass().getDeclaredField("extraNotification");
			field.setAccessible(true);
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
			method.invoke(extraNotification, count);
		} catch (Exception e) {
			Util.print("BadgenumberUpdater", "miui badge failed: " + e);
		}
	}

	/**
	 * 华为：设置桌面图标的角标数，0为清除
	 */
	public static void updateHuawei(int count) {
		if (!"Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}
		Context context = MyApplication.getContext();
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			ComponentName component = launch == null ? null : launch.getComponent();
			// Without a launchable component there is no icon class to name, so nothing is sent.
			if (component == null) {
				return;
			}
			Bundle extra = new Bundle();
			extra.putString("package", context.getPackageName());
			extra.putString("class", component.getClassName());
			// Negative counts are clamped, so -3 is sent as 0.
			extra.putInt("badgenumber", Math.max(count, 0));
			context.getContentResolver().call(Uri.parse(HUAWEI_BADGE_URI), "change_badge", null, extra);
		} catch (Exception e) {
			Util.print("BadgenumberUpdater", "huawei badge failed: " + e);
		}
	}

	/**
	 * 清除角标（注销时）
	 */
	public static void clear() {
		// Only updateHuawei is called, with 0, which resets the provider-based badge.
		updateHuawei(0);
	}
}
