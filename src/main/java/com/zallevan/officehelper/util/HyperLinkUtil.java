/*
 * Turns link strings from messages into two parallel arrays: updateUrls gives addresses ready to
 * open, getDisplayUrls gives text to show. Both trim each entry, map null entries to "" and keep
 * the input length and order; a null array gives an empty one.
 */
package com.zallevan.officehelper.util;

import java.util.Locale;

/**
 * 消息中的链接：补全打开用的网址、生成显示用的文字。两个结果与输入按下标一一对应。
 */
public class HyperLinkUtil
{
	private static boolean hasScheme(String url)
	{
		String lower = url.toLowerCase(Locale.US);
		return lower.matches("^[a-z][a-z0-9+.-]*://.*") || lower.startsWith("mailto:") || lower.startsWith("tel:")
				|| lower.startsWith("sms:") || lower.startsWith("smsto:") || lower.startsWith("geo:");
	}

	/** 打开用的网址：没有协议头（"xxx://"、mailto:、tel: 等）的补上 "http://"；null 变为 "" */
	public static String[] updateUrls(String[] urls)
	{
		if (urls == null)
		{
			return new String[0];
		}
		String[] result = new String[urls.length];
		for (int i = 0; i < urls.length; i++)
		{
			String url = urls[i] == null ? "" : urls[i].trim();
			if (url.length() > 0 && !hasScheme(url))
			{
				url = "http://" + url;
			}
			result[i] = url;
		}
		return result;
	}

	/** 显示用的文字：去掉开头的 "http://" 或 "https://"（不区分大小写）；null 变为 "" */
	public static String[] getDisplayUrls(String[] urls)
	{
		if (urls == null)
		{
			return new String[0];
		}
		String[] result = new String[urls.length];
		for (int i = 0; i < urls.length; i++)
		{
			String url = urls[i] == null ? "" : urls[i].trim();
			String lower = url.toLowerCase(Locale.US);
			if (lower.startsWith("http://"))
			{
				url = url.substring("http://".length());
			}
			else if (lower.startsWith("https://"))
			{
				url = url.substring("https://".length());
			}
			result[i] = url;
		}
		return result;
	}
}
