/*
 * Detects the device's vendor system by reading hidden system properties through reflection,
 * falling back to Build.MANUFACTURER. getSystemProperty calls the platform's
 * SystemProperties.get(key, default) and returns "" when the class or method is missing or the
 * call throws, so each check reduces to a non-blank test.
 */
package com.zallevan.officehelper.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断手机系统（小米 MIUI、华为 EMUI），用于选择推送通道。
 */
public class OSUtil
{
	private static String getSystemProperty(String key)
	{
		try
		{
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, "");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** 是否为小米 MIUI 系统 */
	public static boolean isMIUI()
	{
		// Either version property being non-blank is enough; otherwise the manufacturer name is
		// compared ignoring case.
		if (StringUtil.isNotBlank(getSystemProperty("ro.miui.ui.version.name"))
				|| StringUtil.isNotBlank(getSystemProperty("ro.miui.ui.version.code")))
		{
			return true;
		}
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** 是否为华为 EMUI 系统 */
	public static boolean isEMUI()
	{
		// Same pattern as isMIUI, with this system's two version properties and its manufacturer
		// name.
		if (StringUtil.isNotBlank(getSystemProperty("ro.build.version.emui"))
				|| StringUtil.isNotBlank(getSystemProperty("ro.build.hw_emui_api_level")))
		{
			return true;
		}
		return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
