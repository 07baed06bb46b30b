/*
 * Wraps platform intents for dialling, SMS, sharing and opening web pages, and compares phone
 * numbers by their digits. Every launch goes through start, which adds NEW_TASK for non-Activity
 * contexts and turns a missing handler into a toast instead of a crash. isSamePhoneNumber compares
 * the output of normalize, which keeps only digits and strips a leading country code.
 */
package com.zallevan.officehelper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zallevan.officehelper.R;

/**
 * 调用系统电话、短信、浏览器、分享，以及电话号码比较。
 */
public class PhoneUtil
{
	/** 群发短信时多个号码之间的分隔符 */
	public static final String splite = ";";

	private static void start(Context context, Intent intent)
	{
		// A context that is not an Activity has no task to start into, so NEW_TASK is required
		// there.
		if (!(context instanceof android.app.Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Util.sendToast("没有可以处理的应用");
		}
	}

	/** 直接拨打号码（没有拨号权限时改为打开拨号界面）；空号码提示号码为空 */
	public static void callNumber(Context context, String number)
	{
		if (context == null)
		{
			return;
		}
		if (StringUtil.isBlank(number))
		{
			Util.sendToast(R.string.phone_number_null);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim()));
		try
		{
			// ACTION_CALL needs the call permission; start catches only ActivityNotFoundException,
			// so the SecurityException thrown without the permission reaches here and falls back
			// to the dial screen.
			start(context, intent);
		}
		catch (SecurityException e)
		{
			openCallActivity(context, number);
		}
	}

	/** 打开拨号界面并填好号码，由用户确认拨出 */
	public static void openCallActivity(Context context, String number)
	{
		if (context == null)
		{
			return;
		}
		String tel = number == null ? "" : number.trim();
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * 打开短信编辑界面。numbers 可以是用 splite 分隔的多个号码，也可以为空（由用户选择收件人）。
	 */
	public static void sendSms(Context context, String numbers, String content)
	{
		if (context == null)
		{
			return;
		}
		String to = numbers == null ? "" : numbers.trim();
		// With an empty recipient, smsto: opens the editor with no recipient; "sms_body" fills in
		// the message text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", content == null ? "" : content);
		start(context, intent);
	}

	/** 用系统分享选择框分享文字，title 为选择框标题 */
	public static void shareText(Context context, String text, String title)
	{
		if (context == null)
		{
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser shows a picker titled with title even when a default app exists.
		start(context, Intent.createChooser(intent, title));
	}

	/** 用浏览器打开网址；空网址不处理 */
	public static void openWeb(Context context, String url)
	{
		if (context == null || StringUtil.isBlank(url))
		{
			return;
		}
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
	}

	/**
	 * 两个号码是否为同一号码：只比较其中的数字，并去掉国家码前缀（"+86"、"0086"、"86" 后跟 11 位手机号）。
	 * 任一为空或没有数字时为 false。如 "+86 138-0013-8000" 与 "13800138000" 相同。
	 */
	public static boolean isSamePhoneNumber(String number1, String number2)
	{
		String n1 = normalize(number1);
		String n2 = normalize(number2);
		// An empty normalised number never matches, so two blank or digit-free inputs are not
		// equal.
		return n1.length() > 0 && n1.equals(n2);
	}

	private static String normalize(String number)
	{
		if (number == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++)
		{
			char c = number.charAt(i);
			if (c >= '0' && c <= '9')
			{
				sb.append(c);
			}
		}
		String digits = sb.toString();
		// "0086" is dropped whenever digits follow it; e.g. "0086 10 1234 5678" gives
		// "1012345678". A bare "86" is dropped only from 13 digits with '1' next, so "86" plus an
		// 11-digit mobile loses it while other numbers starting with 86 stay whole.
		if (digits.startsWith("0086") && digits.length() > 4)
		{
			digits = digits.substring(4);
		}
		else if (digits.startsWith("86") && digits.length() == 13 && digits.charAt(2) == '1')
		{
			digits = digits.substring(2);
		}
		return digits;
	}
}
