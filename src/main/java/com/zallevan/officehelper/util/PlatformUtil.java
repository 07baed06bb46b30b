/*
 * Converts between density-independent units and pixels using the application context's display
 * metrics, and builds strings describing the device and its system. The metrics are read again on
 * each call; nothing is cached.
 */
package com.zallevan.officehelper.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zallevan.officehelper.base.MyApplication;

/**
 * 设备相关：dp/px/sp 换算、屏幕宽度、终端信息。
 */
public class PlatformUtil
{
	private static DisplayMetrics getMetrics()
	{
		return MyApplication.getContext().getResources().getDisplayMetrics();
	}

	/** dp 转 px，四舍五入 */
	public static int dip2px(float dpValue)
	{
		float scale = getMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values to the nearest integer; 10 dp
		// at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** px 转 dp，四舍五入 */
	public static int px2dip(float pxValue)
	{
		float scale = getMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** px 转 sp，四舍五入 */
	public static int px2sp(float pxValue)
	{
		// scaledDensity includes the user's font size setting, so the result differs from px2dip
		// when text is enlarged.
		float fontScale = getMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 终端信息，用 "|" 分隔的五段：系统|厂商|型号|SDK 版本号|系统版本，
	 * 如 "Android|Xiaomi|MI 5|23|6.0"。
	 */
	public static String getClientInfo()
	{
		return "Android|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|"
				+ Build.VERSION.RELEASE;
	}

	/** 系统版本，如 "6.0" */
	public static String getClientVersion()
	{
		return Build.VERSION.RELEASE;
	}
}
